/*
 * Adapts side-effecting lambdas into Functional Java functions that return Unit, so they fit where
 * an F, F2, F0 or Thrower value is expected; each adapter runs the wrapped code and then returns
 * Unit.unit().
 */
package fr.ur;

import fj.Effect;
import fj.F;
import fj.F0;
import fj.Unit;

public final class Fn {
    private Fn() {
    }

    public static F0<fj.Unit> Unit(final Runnable r) {
        return () -> {
            r.run();
            return Unit.unit();
        };
    }

    public static <A> F<A, fj.Unit> unit(final VoidF<A> f) {
        return a -> {
            f.f(a);
            return Unit.unit();
        };
    }

    public static <A, B> fj.F2<A, B, fj.Unit> unit(final VoidF2<A, B> f) {
        return (a, b) -> {
            f.f(a, b);
            return Unit.unit();
        };
    }

    /**
     * Zero-argument lambdas passed to unit resolve to this overload, since the VoidF and VoidF2
     * forms take arguments; the wrapped code may throw checked exceptions.
     */
    public static Thrower<fj.Unit> unit(final VoidThrower f) {
        return () -> {
            f.apply();
            return Unit.unit();
        };
    }

    public static <A> fj.function.Effect1<A> effect(final VoidF<A> f) {
        return Effect.lazy(unit(f));
    }

    @FunctionalInterface
    public interface Thrower<T> {
        T apply() throws Throwable;
    }

    @FunctionalInterface
    public interface VoidThrower {
        void apply() throws Throwable;
    }

    @FunctionalInterface
    public interface VoidF<A> { void f(A a); }

    public interface VoidF2<A, B> { void f(A a, B b); }

    public interface FThrower<A, B> { B apply(A a) throws Throwable; }
}
