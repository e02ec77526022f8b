/*
 * Checks that Money.read turns "CODE amount" text into some value equal to the matching FastMoney,
 * and that Money.show prints money in that same form. Text that cannot be parsed, empty text and
 * null all read as none.
 */
package fr.ur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fj.data.Option;

import org.javamoney.moneta.FastMoney;
import org.junit.jupiter.api.Test;

class MoneyTest {

    @Test
    void readsAndShows() {
        assertEquals(Option.some(FastMoney.of(12.5, "EUR")), Money.read.fromString("EUR 12.50"));
        assertEquals("USD 3.25", Money.show.showS(org.javamoney.moneta.Money.of(3.25, "USD")));
    }

    @Test
    void badTextReadsAsNone() {
        assertTrue(Money.read.fromString("twelve euros").isNone());
        assertTrue(Money.read.fromString("").isNone());
        assertTrue(Money.read.fromString(null).isNone());
    }
}
