import fj.data.List;

import fr.ur.Logger;
import fr.ur.Money;
import fr.ur.control.Task;

import org.slf4j.LoggerFactory;

/**
 * Calls the library as a caller would and prints each result. See README.md for the command.
 */
public class Example {
    public static void main(String[] args) throws Throwable {
        Task<Integer> onFuture = Task.of(() -> 20).map(x -> x + 1).bind(x -> Task.now(x * 2));
        Task<Integer> onPromise = Task.ofP(() -> 5).bind(x -> Task.nowP(x + 1)).map(x -> x * 7);
        System.out.println("Task.of ... run: " + onFuture.run());
        System.out.println("Task.ofP ... run: " + onPromise.run());
        System.out.println("Task.sequence: " + Task.sequence(List.list(Task.now(1), Task.of(() -> 2), Task.ofP(() -> 3))).run());
        Task<Integer> failing = Task.of(() -> Integer.parseInt("not a number"));
        System.out.println("attemptRun of a failure: " + failing.attemptRun().either(pb -> "left: " + pb.message(), x -> "right: " + x));
        System.out.println("Money.read(\"EUR 12.50\"): " + Money.read.fromString("EUR 12.50").map(Money.show::showS));
        System.out.println("Money.read(\"twelve\"): " + Money.read.fromString("twelve"));
        Logger.of(LoggerFactory.getLogger(Example.class)).info("logged through fr.ur.Logger").run();
        // Logging runs on another thread, and the default executor's threads are not daemons.
        Thread.sleep(500);
        System.exit(0);
    }
}
