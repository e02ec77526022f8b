/*
 * Shows and reads monetary amounts through Moneta's FastMoney, converting any MonetaryAmount to
 * FastMoney before printing.
 */
package fr.ur;

import fj.Function;
import fj.Show;
import fj.data.Option;

import fr.ur.control.Task;
import fr.ur.data.Read;

import javax.money.MonetaryAmount;

import org.javamoney.moneta.FastMoney;

public final class Money {
    private Money() { }

    public static final fj.Show<MonetaryAmount> show = Show.stringShow.contramap(
            Function.<MonetaryAmount, FastMoney, String>compose(
                    money -> money.toString()
                    , amount -> FastMoney.from(amount)
            )
    );

    /**
     * Null or empty input gives none, and only the right side of Task.Try's result is kept, so a
     * parse that ends on the left gives none as well.
     */
    public static final Read<MonetaryAmount> read =
        str -> Option.fromString(str)
                .bind(s -> Task.Try(() -> (MonetaryAmount) FastMoney.parse(s))
                        .right().toOption());
}
