/*
 * Holds the executors that tasks run on: a shared default executor and two evaluator kinds, one
 * holding a Functional Java Strategy and one a plain Executor. Static helpers convert between
 * Executor, ExecutorService and Strategy so tasks of either kind can hand work to the other.
 */
package fr.ur.control;

import fj.Bottom;
import fj.Function;
import fj.P;
import fj.Unit;
import fj.control.parallel.Strategy;
import fj.data.Stream;

import fr.ur.Fn;
import fr.ur.control.spi.ExecutorSrv;

import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

abstract class Evaluator {
    private Evaluator() {
    }

    static final ExecutorService defaultExec;

    // First ExecutorSrv found by the ServiceLoader, else a cached thread pool.
    static {
        // Only the first ExecutorSrv provider is used. If loading fails, the error is printed and
        // rethrown as a Bottom error, which fails class initialization; defaultExec is assigned
        // from x in finally on both paths.
        ExecutorService x = null;
        try {
            x = Stream.iterableStream(ServiceLoader.load(ExecutorSrv.class)::iterator)
                    .toOption()
                    .map(Function.compose(Evaluator::execService, ExecutorSrv::executor))
                    .orSome(Executors::newCachedThreadPool);
        } catch (Throwable e) {
            e.printStackTrace();
            throw Bottom.error(e.getMessage());
        } finally {
            defaultExec = x;
        }
    }

    static Strategy<Unit> stratFrom(Executor exec) {
        return Strategy.executorStrategy(execService(exec));
    }

    static Executor execFrom(final Strategy<Unit> strat) {
        return cmd -> {
            // Submits the command through the strategy's par and forces the returned product with
            // _1, so execute does not return before that product is obtained.
            strat.par(P.lazy(Fn.Unit(cmd::run)))._1();
        };
    }

    /**
     * An ExecutorService is returned as it is; any other Executor gets an adapter whose shutdown
     * methods do nothing and whose status checks always report false, so shutting the adapter down
     * never stops the wrapped executor.
     */
    static ExecutorService execService(Executor exec) {
        return exec instanceof ExecutorService
                ? (ExecutorService) exec
                : new AbstractExecutorService() {
            @Override
            public void shutdown() {
            }

            @Override
            public List<Runnable> shutdownNow() {
                return Collections.emptyList();
            }

            @Override
            public boolean isShutdown() {
                return false;
            }

            @Override
            public boolean isTerminated() {
                return false;
            }

            @Override
            public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
                return false;
            }

            @Override
            public void execute(Runnable command) {
                exec.execute(command);
            }
        };
    }

    @AllArgsConstructor(staticName = "of")
    @EqualsAndHashCode
    @Data
    @ToString
    static final class PromEval extends Evaluator {
        /**
         * Builds the strategy form of the executor, then calls the Lombok-generated of that takes
         * a Strategy.
         */
        static PromEval of(Executor exec) {
            return PromEval.of(stratFrom(exec));
        }

        protected final Strategy<Unit> strategy;
    }

    @AllArgsConstructor(staticName = "of")
    @EqualsAndHashCode
    @Data
    @ToString
    static final class FutEval extends Evaluator {
        protected final Executor executor;
    }

}
