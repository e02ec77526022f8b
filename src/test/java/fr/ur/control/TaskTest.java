/*
 * Covers Task's two kinds: one built by of, now and fail, the other by ofP, nowP and failP. bind
 * can switch from either kind to the other. A failure, whether thrown or given as a Pb, is held
 * inside the task until it runs: run rethrows it, while attemptRun and attempt return a Left Pb.
 * The remaining tests cover timeouts, callbacks and onFinish, and check that the sequence helpers
 * keep input order and pass a failure through. Folds, lifts, unfold and find are exercised as
 * well.
 */
package fr.ur.control;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fj.F;
import fj.P;
import fj.Unit;
import fj.data.Either;
import fj.data.List;
import fj.data.Option;
import fj.data.Stream;
import fj.data.Validation;

import fr.ur.data.Pb;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class TaskTest {

    /**
     * One shared instance lets assertSame prove that run rethrows the very exception given to
     * fail.
     */
    private static final IllegalStateException boom = new IllegalStateException("boom");

    @Test
    void futureKind() throws Throwable {
        // Trace: 2, then map gives 3, then bind multiplies by 10 to give 30.
        assertEquals(30, Task.of(() -> 2).map(x -> x + 1).bind(x -> Task.now(x * 10)).run());
        // apply takes a task holding a function: 3 plus 4 gives 7.
        assertEquals(7, Task.now(3).apply(Task.now(x -> x + 4)).run());
        // join flattens a task that yields a task into a single task yielding 5.
        assertEquals(5, Task.join(Task.of(() -> Task.now(5))).run());
    }

    @Test
    void promiseKindAndBindAcrossKinds() throws Throwable {
        assertEquals(30, Task.ofP(() -> 2).map(x -> x + 1).bind(x -> Task.nowP(x * 10)).run());
        // "a" passes from the promise kind to the future kind and back, gaining "b" and then "c".
        assertEquals("abc", Task.ofP(() -> "a").bind(a -> Task.of(() -> a + "b")).bind(ab -> Task.nowP(ab + "c")).run());
        assertEquals("abc", Task.of(() -> "a").bind(a -> Task.ofP(() -> a + "b")).bind(ab -> Task.now(ab + "c")).run());
    }

    @Test
    void failuresAreHeldUntilRun() throws Throwable {
        // Seven ways to fail: fail and failP, each with an exception and with a Pb; a throwing
        // supplier of each kind; and a bind function that throws.
        for (Task<Integer> t : List.<Task<Integer>>list(Task.fail(boom), Task.failP(boom), Task.fail(Pb.of("boom")),
                Task.failP(Pb.of("boom")), Task.of(() -> { throw boom; }), Task.ofP(() -> { throw boom; }),
                Task.now(1).bind(x -> { throw boom; }))) {
            // map must skip its function on a failed task and keep the original failure.
            final Task<Integer> mapped = t.map(x -> x + 1);
            assertEquals("boom", mapped.attemptRun().left().value().message());
            // attempt returns the failure as the task's value instead of throwing, giving the same
            // Left as attemptRun.
            assertEquals("boom", mapped.attempt().run().left().value().message());
        }
        assertSame(boom, assertThrows(IllegalStateException.class, Task.fail(boom)::run));
    }

    @Test
    void onFinishSeesTheOutcomeAndKeepsIt() throws Throwable {
        final AtomicReference<Option<Pb>> seen = new AtomicReference<>();
        // The finisher receives none on success, and its own failing task does not replace the
        // result 1.
        assertEquals(1, Task.now(1).onFinish(o -> { seen.set(o); return Task.fail(new RuntimeException("other")); }).run());
        assertTrue(seen.get().isNone());
        // On failure the finisher receives some Pb, and the outcome stays the original failure.
        assertEquals("boom", Task.<Integer>failP(boom).onFinish(o -> { seen.set(o); return Task.now(Unit.unit()); })
                .attemptRun().left().value().message());
        assertEquals("boom", seen.get().some().message());
    }

    @Test
    void unsafeRunFallsBackButRethrowsErrors() {
        // For an ordinary exception, unsafeRun returns the fallback value 0.
        assertEquals(0, Task.<Integer>fail(boom).unsafeRun(() -> 0));
        final Error fatal = new StackOverflowError("fatal");
        // An Error such as StackOverflowError is rethrown instead of being replaced by the
        // fallback.
        assertSame(fatal, assertThrows(StackOverflowError.class, () -> Task.<Integer>fail(fatal).unsafeRun(() -> 0)));
    }

    @Test
    void runForTimesOutOnEachKind() throws Throwable {
        assertEquals(1, Task.of(() -> 1).runFor(5L, SECONDS));
        assertEquals(2, Task.ofP(() -> 2).runFor(5L, SECONDS));
        // The body sleeps 1000 ms against a 50 ms limit, so runFor gives up with a
        // TimeoutException for each kind.
        assertThrows(TimeoutException.class, () -> Task.of(() -> { Thread.sleep(1000); return 1; }).runFor(50L, MILLISECONDS));
        assertThrows(TimeoutException.class, () -> Task.ofP(() -> { Thread.sleep(1000); return 1; }).runFor(50L, MILLISECONDS));
    }

    @Test
    void runAsyncAndEffectReachTheirCallbacks() throws Throwable {
        final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        // The callback reads the Right side, so it expects each task to succeed.
        final F<Either<Pb, Integer>, Unit> collect = ei -> { got.add(ei.right().value()); return Unit.unit(); };
        Task.of(() -> 1).runAsync(collect);
        Task.ofP(() -> 2).runAsync(collect);
        // Compared as a set because the two async callbacks may finish in either order.
        assertEquals(Set.of(1, 2), Set.of(got.poll(5, SECONDS), got.poll(5, SECONDS)));
        // effect calls its handler only when the action fails, so this run queues only "ran". The
        // next run's throwing action sends its Pb to the handler.
        Task.effect(() -> { got.add("ran"); return Unit.unit(); }, pb -> { got.add("handler"); return Unit.unit(); }).run();
        assertEquals("ran", got.poll(5, SECONDS));
        Task.effect(() -> { throw boom; }, pb -> { got.add(pb.message()); return Unit.unit(); }).run();
        assertEquals("boom", got.poll(5, SECONDS));
    }

    @Test
    void sequencesKeepOrderAndCarryFailures() throws Throwable {
        // The first task sleeps 50 ms so it tends to finish after the others, yet every sequence
        // form gives 1, 2, 3 in input order.
        final List<Task<Integer>> ts = List.list(Task.of(() -> { Thread.sleep(50); return 1; }), Task.ofP(() -> 2), Task.now(3));
        final List<Integer> expected = List.list(1, 2, 3);
        assertEquals(expected, Task.sequence(ts).run());
        assertEquals(expected, Task.sequenceS(ts.toStream()).run().toList());
        assertEquals(expected, Task.sequenceA(ts.toArray()).run().toList());
        assertEquals(expected.toJavaList(), Task.sequenceJ(ts.toJavaList()).run());
        // snoc appends a failing task at the end, and each sequence form then yields a Left with
        // message "boom".
        final List<Task<Integer>> failing = ts.snoc(Task.fail(boom));
        assertEquals("boom", Task.sequence(failing).attemptRun().left().value().message());
        assertEquals("boom", Task.sequenceS(failing.toStream()).attemptRun().left().value().message());
        assertEquals("boom", Task.sequenceA(failing.toArray()).attemptRun().left().value().message());
        assertEquals("boom", Task.sequenceJ(failing.toJavaList()).attemptRun().left().value().message());
    }

    @Test
    void sequencesOfOtherShapes() throws Throwable {
        assertEquals(Option.some(1), Task.sequenceOpt(Option.some(Task.now(1))).run());
        // none and a failed validation hold no task, so they come back unchanged as the task's
        // value.
        assertEquals(Option.none(), Task.sequenceOpt(Option.<Task<Integer>>none()).run());
        assertEquals(Validation.success(1), Task.sequenceValid(Validation.<String, Task<Integer>>success(Task.of(() -> 1))).run());
        assertEquals(Validation.fail("e"), Task.sequenceValid(Validation.<String, Task<Integer>>fail("e")).run());
        assertEquals(P.p("a", 1), Task.sequencePair(P.p(Task.of(() -> "a"), Task.ofP(() -> 1))).run());
    }

    @Test
    void foldsAndLifts() throws Throwable {
        // Folds from the right: "a" + ("b" + ("c" + "")) gives "abc".
        assertEquals("abc", Task.foldRight(List.list("a", "b", "c"), a -> b -> a + b, "").run());
        // foldRightS passes the rest of the fold as a lazy P, which is read with _1.
        assertEquals("abc", Task.foldRightS(Stream.stream("a", "b", "c"), a -> pb -> a + pb._1(), "").run());
        // liftM2 applies a two-argument function across two tasks: 5 minus 3 gives 2.
        assertEquals(2, Task.liftM2((Integer a) -> (Integer b) -> a - b).f(Task.now(5)).f(Task.ofP(() -> 3)).run());
        // foldMap maps some 2 to a task of 4, while none falls back to the given task of 0.
        assertEquals(4, Task.foldMap(Option.some(2), P.p(Task.now(0)), x -> Task.now(x * 2)).run());
        assertEquals(0, Task.foldMap(Option.<Integer>none(), P.p(Task.now(0)), x -> Task.now(x * 2)).run());
        assertEquals(2, Task.ofK((Integer x) -> x + 1).f(1).run());
        assertEquals(7, Task.ofFuture(CompletableFuture.completedFuture(7)).run());
    }

    @Test
    void unfoldAndFind() throws Throwable {
        // Starting from 0, each step emits n with next seed n+1 until n reaches 3, giving 0, 1, 2.
        assertEquals(List.list(0, 1, 2), Task.unfoldAsync((Integer n) -> Task.now(n < 3 ? Option.some(P.p(n, n + 1)) : Option.none()), 0).run().toList());
        final Stream<Task<Integer>> ts = Stream.stream(Task.now(1), Task.of(() -> 4), Task.ofP(() -> 6));
        // Returns the first value that matches in stream order: 4 rather than 6. When nothing
        // matches, the result is none.
        assertEquals(Option.some(4), Task.asyncFind(ts, x -> x % 2 == 0).run());
        assertEquals(Option.none(), Task.asyncFind(ts, x -> x > 10).run());
    }
}
