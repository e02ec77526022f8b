/*
 * Wraps an slf4j logger so each log call yields a Task of Unit instead of an immediate write.
 * Every public method goes through one of two private helpers that build the task with
 * Task.effect, passing a second handler that prints the problem's stack trace. Instances come from
 * a static map of factories keyed by logger name.
 */
package fr.ur;

import fj.F0;
import fj.Unit;
import fj.data.Option;

import fr.ur.control.Task;
import fr.ur.data.Pb;

import java.util.concurrent.ConcurrentHashMap;

public final class Logger {

    private final org.slf4j.Logger log;

    private static final ConcurrentHashMap<String, F0<Logger>> cache = new ConcurrentHashMap<>();

    /**
     * Uses the factory stored under log's name, or a new one over the given log when none is
     * stored; the factory builds a fresh Logger each time it is called.
     */
    public static Logger of(org.slf4j.Logger log) {
        final fj.F0<Logger> logger = cache.getOrDefault(log.getName(), () -> new Logger(log));

        Task.effect(Fn.unit(() -> cache.putIfAbsent(log.getName(), logger)),
                Fn.unit(pb -> pb.asThrowable().printStackTrace()));

        return logger.f();
    }

    private Task<fj.Unit> log(String message, Pb pb, Fn.VoidF2<String, Throwable> f) {
        return Task.effect(Fn.unit(() -> f.f(message, pb.asThrowable()))
            , Fn.unit(__ -> __.asThrowable().printStackTrace()));
    }

    private Task<fj.Unit> log(String message, Fn.VoidF<String> f) {
        return Task.effect(Fn.unit(() -> f.f(message))
                , Fn.unit(__ -> __.asThrowable().printStackTrace()));
    }

    /**
     * Overloads taking only a Pb use pb.message() as the text and also pass the problem's
     * throwable.
     */
    public Task<fj.Unit> error(Pb pb) { return log(pb.message(), pb, log::error); }
    public Task<fj.Unit> error(String message) { return log(message, log::error); }
    public Task<fj.Unit> error(String message, Pb pb) { return log(message, pb, log::error); }

    public Task<fj.Unit> warn(Pb pb) { return log(pb.message(), pb, log::warn); }
    public Task<fj.Unit> warn(String message) { return log(message, log::warn); }
    public Task<fj.Unit> warn(String message, Pb pb) { return log(message, pb, log::warn); }

    public Task<fj.Unit> info(Pb pb) { return log(pb.message(), pb, log::info); }
    public Task<fj.Unit> info(String message) { return log(message, log::info); }
    public Task<fj.Unit> info(String message, Pb pb) { return log(message, pb, log::info); }

    /**
     * Maps the optional problem to an optional error task, sequences it into one task and discards
     * its result; with none, no error task is built.
     */
    public Task<fj.Unit> maybeError(Option<Pb> opb) {
        return Task.sequenceOpt(opb.map((Pb pb) -> this.error(pb)))
                .map(__ -> Unit.unit() );
    }

    public Task<fj.Unit> maybeError(String message, Option<Pb> opb) {
        return Task.sequenceOpt(opb.map((Pb pb) -> this.error(message, pb)))
                .map(__ -> Unit.unit() );
    }

    private Logger(org.slf4j.Logger log) {
        this.log = log;
    }
}
