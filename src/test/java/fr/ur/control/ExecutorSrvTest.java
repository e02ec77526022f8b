/*
 * Checks that Task gets its executor through the ExecutorSrv service provider. Named is registered
 * as a provider, and tasks built with both of and ofP report running on threads whose names start
 * with "srv-".
 */
package fr.ur.control;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ur.control.spi.ExecutorSrv;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

class ExecutorSrvTest {

    /** Registered in src/test/resources/META-INF/services: daemon threads named "srv-". */
    public static final class Named implements ExecutorSrv {
        @Override
        public Executor executor() {
            return Executors.newCachedThreadPool(r -> {
                final Thread t = new Thread(r, "srv-" + r.hashCode());
                // Daemon threads let the JVM exit without this pool ever being shut down.
                t.setDaemon(true);
                return t;
            });
        }
    }

    @Test
    void tasksRunOnTheRegisteredExecutor() throws Throwable {
        assertTrue(Task.of(() -> Thread.currentThread().getName()).run().startsWith("srv-"));
        assertTrue(Task.ofP(() -> Thread.currentThread().getName()).run().startsWith("srv-"));
    }
}
