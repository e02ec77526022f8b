/*
 * Represents a computation in one of two forms, a Functional Java Promise run by a Strategy or a
 * CompletableFuture run by an Executor, told apart only through match. bind keeps the outer task's
 * form and evaluator and converts whatever task the function returns to that form, so the two
 * kinds chain freely; get blocks until the value is ready.
 */
package fr.ur.control;

import fj.F;
import fj.F0;
import fj.Function;
import fj.P;
import fj.control.parallel.Promise;
import fj.control.parallel.Strategy;

import java.util.concurrent.CompletableFuture;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

abstract class InTask<A> {

    private InTask() {
    }

    abstract A get() throws Throwable;

    abstract <B> InTask<B> bind(final fj.F<A, InTask<B>> f);

    final <B> InTask<B> map(final fj.F<A, B> f) {
        // match picks the now of this task's own form, so the mapped value is wrapped in that form
        // before bind unwraps it; for a FutTask, f returning 3 becomes a completed future of 3.
        return bind(Function.<A, B, InTask<B>>compose(match(promTask -> InTask.PromTask::now, futTask -> FutTask::now), f));
    }

    abstract <T> T match(final fj.F<PromTask<A>, T> promTask, final fj.F<FutTask<A>, T> futTask);

    @AllArgsConstructor
    @Getter
    @EqualsAndHashCode
    @ToString
    static final class FutTask<A> extends InTask<A> {
        static <A> InTask<A> ofFuture(Evaluator.FutEval eval
                , CompletableFuture<A> future) { return new FutTask<>(eval, future); }
        static <A> InTask<A> of(Evaluator.FutEval eval, F0<A> a)  {
            // supplyAsync starts the supplier at once on the evaluator's executor.
            return ofFuture(eval, CompletableFuture.supplyAsync(a::f, eval.executor));
        }
        static <A> InTask<A> of(F0<A> a) { return of(Evaluator.FutEval.of(Evaluator.defaultExec), a); }
        static <A> InTask<A> now(A a) {
            return ofFuture(Evaluator.FutEval.of(Evaluator.defaultExec)
                    , CompletableFuture.completedFuture(a));
        }

        @Override
        A get() throws Throwable { return future.get(); }

        @Override
        <B> InTask<B> bind(F<A, InTask<B>> f) {
            // A PromTask result becomes a future by claiming its promise on an executor built from
            // its strategy; the continuation runs on this task's executor through
            // thenComposeAsync.
            final java.util.function.Function<A, CompletableFuture<B>> fn = a -> f.f(a).match(
                    promTask -> promTask.toFuture()
                    , futTask -> futTask.getFuture()
            );
            return ofFuture(eval, future.thenComposeAsync(fn, eval.executor));
        }

        @Override
        <T> T match(F<PromTask<A>, T> promTask, F<FutTask<A>, T> futTask) { return futTask.f(this); }

        Promise<A> toPromise() {
            // Strategy.obtain gives a lazy product that waits for the future's value, evaluated by
            // a strategy over this task's executor.
            return Promise
                    .promise(Evaluator.stratFrom(eval.executor), Strategy.obtain(future));
        }

        protected final Evaluator.FutEval eval;
        protected final CompletableFuture<A> future;
    }

    @AllArgsConstructor
    @Getter
    @EqualsAndHashCode
    @ToString
    static final class PromTask<A> extends InTask<A> {
        static <A> InTask<A> ofPromise(Evaluator.PromEval eval
                , Promise<A> promise) {
            return new PromTask<>(eval, promise);
        }

        static <A> InTask<A> of(Evaluator.PromEval promEval, F0<A> a) {
            return PromTask.ofPromise(promEval, Promise.promise(promEval.strategy, P.lazy(a)));
        }

        static <A> InTask<A> of(F0<A> a) { return of(Evaluator.PromEval.of(Evaluator.defaultExec), a); }
        static <A> InTask<A> now(A a) {
            return ofPromise(Evaluator.PromEval.of(Evaluator.defaultExec)
                    , Promise.promise(Strategy.seqStrategy(), P.p(a))
            );
        }

        @Override
        A get() throws Throwable { return promise.claim(); }

        @Override
        <B> InTask<B> bind(F<A, InTask<B>> f) {
            // A FutTask result is converted with toPromise, so the chain stays a Promise on this
            // task's evaluator.
            return ofPromise(eval, promise.bind(a -> f.f(a).match(
                    promTask -> promTask.getPromise()
                    , futTask -> futTask.toPromise()
            )));
        }

        @Override
        <T> T match(F<PromTask<A>, T> promTask, F<FutTask<A>, T> futTask) { return promTask.f(this); }

        CompletableFuture<A> toFuture() {
            // claim blocks, so the supplying work waits on the promise; it is run through the
            // executor derived from this task's strategy.
            return CompletableFuture.supplyAsync(promise::claim, Evaluator.execFrom(eval.strategy));
        }

        protected final Evaluator.PromEval eval;
        protected final Promise<A> promise;
    }
}
