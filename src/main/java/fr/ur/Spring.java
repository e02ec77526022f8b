/*
 * Helpers for Spring: one runs a throwing action inside a TransactionTemplate, and SecuredExecutor
 * is a thread pool that carries the submitting thread's Spring Security authentication to the
 * thread that runs each task.
 */
package fr.ur;

import fj.data.Option;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.support.TransactionTemplate;

public final class Spring {
    private Spring() { }

    /**
     * Any Throwable from the action, checked or not, is rethrown inside a RuntimeException so it
     * can leave the template's callback; the action's value is what execute returns.
     */
    public static <U> U inTransaction(final TransactionTemplate template
                                            , final Fn.Thrower<U> action) {
        return template.execute(__ -> {
            try {
                return action.apply();
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        });
    }

    public static final class SecuredExecutor extends ThreadPoolExecutor {

        private SecuredExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime
                , TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        /**
         * No core threads, no practical thread cap, idle threads dropped after 60 seconds, and a
         * SynchronousQueue that hands each task straight to a thread.
         */
        private SecuredExecutor() {
            this(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
        }

        public static SecuredExecutor defaultSE() { return new SecuredExecutor(); }
        public static SecuredExecutor of(int corePoolSize, int maximumPoolSize, long keepAliveTime
                , TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            return new SecuredExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        // Runs the task with the submitting thread's authentication, if any.
        @Override
        public void execute(final Runnable task) {
            // The authentication is read on the calling thread when execute is called, not when
            // the task runs. The wrapper installs a fresh context on the worker and clears it in
            // finally, so a pooled thread does not keep it for its next task even if the task
            // throws; with no authentication the task is submitted unwrapped.
            super.execute(Option.fromNull(SecurityContextHolder.getContext().getAuthentication())
                    .map((Authentication auth) -> (Runnable) () -> {
                        try {
                            final SecurityContext ctx = SecurityContextHolder.createEmptyContext();
                            ctx.setAuthentication(auth);
                            SecurityContextHolder.setContext(ctx);
                            task.run();
                        } finally {
                            SecurityContextHolder.clearContext();
                        }
                    })
                    .orSome(task));
        }
    }
}
