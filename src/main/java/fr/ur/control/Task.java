/*
 * Wraps a computation whose outcome is an Either, with a Pb failure on the left and a value on the
 * right, held in a deferred inner task. Factories build that inner task on one of two kinds of
 * backing: the "P" variants use the promise-backed kind, the others the future-backed kind. Thunks
 * run through Try, so a thrown exception becomes a Left value. bind and map keep the backing kind
 * of the task they start from. The run methods block or deliver the outcome asynchronously and
 * rethrow failures, and the static helpers fold and sequence collections of tasks through bind,
 * apply and join.
 */
package fr.ur.control;

import fj.Effect;
import fj.F;
import fj.F0;
import fj.Function;
import fj.P;
import fj.P1;
import fj.P2;
import fj.Unit;
import fj.control.parallel.Actor;
import fj.control.parallel.Strategy;
import fj.data.Array;
import fj.data.Either;
import fj.data.List;
import fj.data.Option;
import fj.data.Stream;
import fj.data.Validation;

import fr.ur.Fn;
import fr.ur.data.JList;
import fr.ur.data.Pb;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Task: an abstract representation of computations that might return a value or raise an exception.
 * <p>
 * Failures are carried as the left side of an {@link Either} of {@link Pb}.
 */

@SuppressWarnings({"unchecked", "Convert2MethodRef"})
public final class Task<A> {


    // Factories and bind convert thrown exceptions into Left values before storing them here, so a
    // failure travels as data until a run method rethrows it.
    final InTask<Either<Pb, A>> value;

    private Task(final InTask<Either<Pb, A>> value) {
	this.value = value;
    }

    public static <T> Task<T> ofP(Fn.Thrower<T> t) {
	return new Task<>(InTask.PromTask.of(() -> Try(t)));
    }

    public static <T> Task<T> ofP(Executor exec, Fn.Thrower<T> t) {
	return new Task<>(InTask.PromTask.of(Evaluator.PromEval.of(exec), () -> Try(t)));
    }

    public static <T> Task<T> failP(Throwable t) {
	return failImpl(t, InTask.PromTask::now);
    }

    public static <T> Task<T> failP(Pb pb) {
	return failP(pb.asThrowable());
    }

    public static <T> Task<T> nowP(T t) {
	return nowImpl(t, InTask.PromTask::now);
    }


    public static <T> Task<T> of(Fn.Thrower<T> t) {
	return new Task<>(InTask.FutTask.of(() -> Try(t)));
    }

    public static <T> Task<T> of(Executor exec, Fn.Thrower<T> t) {
	return new Task<>(InTask.FutTask.of(Evaluator.FutEval.of(exec), () -> Try(t)));
    }

    public static <T> Task<T> now(T t) {
	return nowImpl(t, InTask.FutTask::now);
    }

    public static <T> Task<T> fail(Throwable t) {
	return failImpl(t, InTask.FutTask::now);
    }

    public static <T> Task<T> fail(Pb pb) {
	return fail(pb.asThrowable());
    }

    private static <T> Task<T> nowImpl(T t, F<Either<Pb, T>, InTask<Either<Pb, T>>> fulfilled) {
	return new Task<T>(fulfilled.f(Either.right(t)));
    }

    private static <T> Task<T> failImpl(final Throwable t, F<Either<Pb, T>, InTask<Either<Pb, T>>> fulfilled) {
	// The Pb takes the throwable's message, which may be null, and keeps the throwable itself
	// behind a thunk so asThrowable can hand it back.
	return new Task<T>(fulfilled.f(Either.left(Pb.of(t.getMessage(), () -> t))));
    }

    public <B> Task<B> bind(F<A, Task<B>> f) {
	// The wrapper for Left results is picked by the current backing kind, so a failure produced
	// during bind stays on the same kind of inner task as the source.
	final F<Either<Pb, B>, InTask<Either<Pb, B>>> mkTask = value.match(pt -> InTask.PromTask::now, ft -> InTask.FutTask::now);
	// A Left passes through and f is never called; a Right calls f inside Try, so an exception
	// thrown by f itself becomes a Left instead of escaping, and on success the returned task's
	// inner value is spliced in.
	return new Task<>(value.bind(ei -> ei.either(Function.compose(mkTask, Either::left), a -> Task.Try(() -> f.f(a)).either(Function.compose(mkTask, Either::left), t -> t.value))));
    }

    public <B> Task<B> map(F<A, B> f) {
	// map lifts the function's result with nowP or now to match the backing kind, then reuses
	// bind.
	return bind(Function.compose(value.match(pt -> Task::nowP, ft -> Task::now), f));
    }


    public <B> Task<B> apply(Task<F<A, B>> t) {
	// apply runs the task holding the function first, then maps this task with that function.
	return t.bind(this::map);
    }


    public Task<Either<Pb, A>> attempt() {
	// Both outcomes are moved into the value, so the resulting task's own outcome is always Right.
	return new Task<>(value.map(ei -> ei.either(pb -> Either.right(Either.left(pb)), a -> Either.right(Either.right(a)))));
    }

    public Task<A> onFinish(F<Option<Pb>, Task<Unit>> f) {
	// The handler gets some(pb) on failure and none on success; its task's outcome is ignored,
	// even a failure, and the original outcome is restored once it completes.
	return new Task<>(value.bind(ei -> ei.either(pb -> f.f(Option.some(pb)).value.map(x -> Either.left(pb)), a -> f.f(Option.none()).value.map(x -> Either.right(a)))));
    }

    public Unit runAsync(F<Either<Pb, A>, Unit> f) {
	// Returns without waiting: the promise kind delivers the outcome to an actor on its strategy,
	// and the future kind attaches f with thenAcceptAsync on its executor.
	return value.match(
		Fn.unit(pt -> pt.promise.to(Actor.actor(pt.eval.strategy, Effect.lazy(f)))),
		Fn.unit(ft -> Actor.actor(Evaluator.stratFrom(ft.eval.executor), Strategy.<Void>discard()).act(ft.future.thenAcceptAsync(f::f, ft.eval.executor)))
	);
    }


    public A run() throws Throwable {
	// Blocks until the inner task completes, then returns the value or throws the failure's
	// throwable.
	return eitherThrow(value.get()).apply();
    }

    public Either<Pb, A> attemptRun() {
	return Try(this::run);
    }


    public A runFor(Long timeout, TimeUnit unit) throws Throwable {
	// A promise claim yields none when the time runs out, turned into a TimeoutException; the
	// future's get throws that exception on its own.
	Fn.Thrower<Either<Pb, A>> thrower =
		value.match(
			pt -> optionThrow(pt.promise.claim(timeout, unit), TimeoutException::new),
			ft -> () -> ft.future.get(timeout, unit));
	return eitherThrow(thrower.apply()).apply();
    }

    public A unsafeRun(F0<A> a) {
	// Errors still propagate; any other throwable, including the task's own failure, is replaced
	// by the fallback's value.
	try {
	    return run();

	} catch (Error er) {
	    throw er;
	} catch (Throwable t) {
	    return a.f();
	}
    }


    /**
     * Task that runs a side effect asynchronously.
     * A failure of the effect is handed to the second argument.
     *
     * @param t the side effect
     * @param f handler for a failure of the effect
     */
    public static Task<Unit> effect(Fn.Thrower<Unit> t, F<Pb, Unit> f) {
	return effect(Evaluator.defaultExec, t, f);
    }

    public static Task<Unit> effect(Executor exec, Fn.Thrower<Unit> t, F<Pb, Unit> f) {
	// The thunk t is the task's value, so runAsync runs it through Try and passes any failure to
	// f; the outer task finishes once delivery is scheduled, not when t finishes.
	return of(exec, () -> now(t).runAsync(ei -> ei.right().bind(Task::Try).either(f, u -> u)));
    }


    public static <T> Task<T> ofFuture(Future<T> f) {
	// Blocks on the future's get inside the task, so its exceptions become a Left.
	return of(f::get);
    }


    public static <T> Task<T> ofFuture(Executor exec, Future<T> f) {
	return of(exec, f::get);
    }


    /**
     * liftM2(f)(a)(b) == b.apply(a.map(f))
     */
    public static <A, B, C> F<Task<A>, F<Task<B>, Task<C>>> liftM2(F<A, F<B, C>> f) {
	return ta -> tb -> tb.apply(ta.map(f));
    }

    public static <A> Task<A> join(Task<Task<A>> t) {
	return t.bind(x -> x);
    }

    public static <A, B> F<A, Task<B>> ofK(Executor exec, Fn.FThrower<A, B> f) {
	return a -> of(exec, () -> f.apply(a));
    }

    public static <A, B> F<A, Task<B>> ofK(Fn.FThrower<A, B> f) {
	return ofK(Evaluator.defaultExec, f);
    }


    public static <A, B> Task<B> foldMap(Option<A> a, P1<Task<B>> b, F<A, Task<B>> f) {
	return a.option(b, f);
    }


    public static <A, B> Task<B> foldRight(List<A> as, F<A, F<B, B>> f, B b) {
	return foldRight(Evaluator.defaultExec, as, f, b);
    }

    public static <A, B> Task<B> foldRight(Executor exec, List<A> as, F<A, F<B, B>> f, B b) {
	// The tail fold is built inside a task and flattened with join, so recursion happens as the
	// task runs; through liftM2 the head is evaluated before the tail, e.g. [1, 2] with addition
	// and b = 0 gives 1 + (2 + 0) = 3.
	return (as.isEmpty()) ? now(b) :
		liftM2(f).f(of(exec, as::head)).f(join(of(exec, () -> foldRight(exec, as.tail(), f, b))));
    }

    public static <A, B> Task<B> foldRightS(Stream<A> as, F<A, F<P1<B>, B>> f, B b) {
	return foldRightS(Evaluator.defaultExec, as, f, b);
    }

    public static <A, B> Task<B> foldRightS(Executor exec, Stream<A> as, F<A, F<P1<B>, B>> f, B b) {
	return (as.isEmpty()) ? now(b) :
		liftM2(f).f(of(exec, as::head)).f(join(of(exec, () -> foldRightS(exec, as.tail()._1(), f, b).map(P::p))));
    }


    /**
     * Sequences the tasks with a right fold, collecting their results in a list.
     */
    public static <A> Task<List<A>> sequence(List<Task<A>> ts) {
	return sequence(Evaluator.defaultExec, ts);
    }

    public static <A> Task<List<A>> sequence(Executor exec, List<Task<A>> ts) {
	// The seed is itself a task and cons is lifted, so the fold yields a task of a task that join
	// flattens; [t1, t2] gives cons(a1, cons(a2, nil)).
	return join(foldRight(exec, ts, liftM2(List::cons_), of(exec, List::<A>nil)));
    }

    public static <A> Task<Stream<A>> sequenceS(Stream<Task<A>> ts) {
	return sequenceS(Evaluator.defaultExec, ts);
    }

    public static <A> Task<Stream<A>> sequenceS(Executor exec, Stream<Task<A>> ts) {
	return join(foldRightS(exec, ts, t -> p -> t.bind(a -> p._1().map(Stream.<A>cons_().f(a))), of(exec, Stream::nil)));
    }


    public static <A> Task<Array<A>> sequenceA(Array<Task<A>> ts) {
	return sequenceA(Evaluator.defaultExec, ts);
    }

    public static <A> Task<Array<A>> sequenceA(Executor exec, Array<Task<A>> ts) {
	// Each result is appended at the end during a left fold, so the array keeps the input order.
	return ts.foldLeft(tacc -> ta -> tacc.apply(ta.map(a -> as -> as.append(Array.single(a)))), of(exec, Array::<A>empty));
    }



    public static <A> Task<Option<A>> sequenceOpt(Option<Task<A>> a) {
	return a.<Task<Option<A>>>option(() -> Task.<Option<A>>now(Option.<A>none()), t -> t.map(Option::some));
    }

    public static <E, T> Task<Validation<E, T>> sequenceValid(Validation<E, Task<T>> valid) {
	return valid.validation(e -> now(Validation.<E, T>fail(e)), t -> t.map(Validation::<E, T>success));
    }


    public static <A, B> Task<P2<A, B>> sequencePair(P2<Task<A>, Task<B>> pair) {
	// The first task is mapped into a pair builder, so it runs before the second.
	return pair._2().apply(pair._1().map(P.<A, B>p2()));
    }

    public static <A> Task<java.util.List<A>> sequenceJ(java.util.List<Task<A>> ts) {
	// One ArrayList, created when this method is called, receives every result in list order.
	return JList.foldl(ts, acc -> t -> acc.apply(t.map(a -> as -> {
	    as.add(a);
	    return as;
	})), now(new ArrayList<>()));
    }


    public static <A, B> Task<Stream<A>> unfoldAsync(F<B, Task<Option<P2<A, B>>>> f, B b) {
	// Stops at the first none; otherwise the first component is prepended to the unfold of the
	// second. For example, a countdown from 2 yielding (2, 1), (1, 0), then none gives [2, 1].
	return f.f(b).bind(o -> {
	    if (o.isNone()) {
		return now(Stream.nil());
	    }
	    final P2<A, B> pair = o.some();
	    return unfoldAsync(f, pair._2()).map(as -> Stream.cons(pair._1(), P.<Stream<A>>p(as)));
	});
    }


    public static <A> Task<Option<A>> asyncFind(Stream<Task<A>> ps, F<A, Boolean> p) {
	return asyncFind(Evaluator.defaultExec, ps, p);
    }

    public static <A> Task<Option<A>> asyncFind(Executor e, Stream<Task<A>> ps, F<A, Boolean> p) {
	//noinspection ConstantConditions
	return join(of(e, () -> ps.isEmpty() ? now(Option.none()) :

		ps.head().bind(a -> p.f(a) == true ? now(Option.some(a)) : asyncFind(e, ps.tail()._1(), p)))
	);
    }


    public static <T> Either<Pb, T> Try(Fn.Thrower<T> t) {
	try {
	    // Catches every Throwable, Errors included.
	    return Either.right(t.apply());
	} catch (Throwable e) {
	    return Either.left(Pb.of(e.getMessage(), () -> e));
	}
    }

    public static <T> Fn.Thrower<T> eitherThrow(Either<Pb, T> ei) {
	return ei.either(
		pb -> () -> {
		    throw pb.asThrowable();
		},
		t -> () -> t
	);
    }

    public static <T> Fn.Thrower<T> optionThrow(Option<T> ot, F0<Throwable> th) {
	return ot.option(
		(Fn.Thrower<T>) () -> {
		    throw th.f();
		},
		t -> () -> t
	);
    }

}
