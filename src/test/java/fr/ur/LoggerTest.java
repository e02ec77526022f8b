/*
 * Verifies that Logger wraps an slf4j logger in Task values. When such a task runs, it sends its
 * message at the chosen level, followed by the message of a Pb's throwable. A recording slf4j
 * logger queues one line per call. Each check runs a task and then polls that queue, so lines are
 * matched in the order they were logged. maybeError logs only when it is given some Pb, and logs
 * nothing for none.
 */
package fr.ur;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fj.Unit;
import fj.data.Option;

import fr.ur.control.Task;
import fr.ur.data.Pb;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;

class LoggerTest {

    /** An slf4j logger that records "LEVEL message throwable-message" lines. */
    static final class Recording extends LegacyAbstractLogger {
        /**
         * A blocking queue lets a check wait, with a timeout, for a line that may be written after
         * run returns.
         */
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        Recording(String name) { this.name = name; }

        /**
         * Every level reports itself enabled, so no call is filtered out before it reaches
         * handleNormalizedLoggingCall.
         */
        @Override public boolean isTraceEnabled() { return true; }
        @Override public boolean isDebugEnabled() { return true; }
        @Override public boolean isInfoEnabled() { return true; }
        @Override public boolean isWarnEnabled() { return true; }
        @Override public boolean isErrorEnabled() { return true; }
        @Override protected String getFullyQualifiedCallerName() { return null; }

        @Override
        protected void handleNormalizedLoggingCall(Level level, Marker marker, String msg, Object[] args, Throwable t) {
            // Example: level INFO, message "m" and a throwable whose message is "cause" give "INFO
            // m cause". With no throwable the line is just "INFO m".
            lines.add(level + " " + msg + (t == null ? "" : " " + t.getMessage()));
        }
    }

    private static final Recording rec = new Recording("LoggerTest");
    private static final Logger log = Logger.of(rec);
    /**
     * Its message is "pb" and its throwable's message is "cause", which is why logging it alone
     * records "pb cause".
     */
    private static final Pb pb = Pb.of("pb", () -> new IllegalStateException("cause"));

    /**
     * Runs the logging task, then waits up to five seconds for the next recorded line. If nothing
     * arrives, poll returns null and the equality fails.
     */
    private void assertLogged(String line, Task<Unit> logging) throws Throwable {
        logging.run();
        assertEquals(line, rec.lines.poll(5, SECONDS));
    }

    @Test
    void eachLevelReachesTheSlf4jLogger() throws Throwable {
        assertLogged("INFO m", log.info("m"));
        assertLogged("INFO pb cause", log.info(pb));
        assertLogged("INFO m cause", log.info("m", pb));
        assertLogged("WARN m", log.warn("m"));
        assertLogged("WARN pb cause", log.warn(pb));
        assertLogged("WARN m cause", log.warn("m", pb));
        assertLogged("ERROR m", log.error("m"));
        assertLogged("ERROR pb cause", log.error(pb));
        assertLogged("ERROR m cause", log.error("m", pb));
    }

    @Test
    void maybeErrorLogsOnlySome() throws Throwable {
        log.maybeError(Option.none()).run();
        log.maybeError("m", Option.none()).run();
        // Waits 300 ms so that any line from the two none calls would have time to appear; null
        // means neither call logged anything.
        assertNull(rec.lines.poll(300, MILLISECONDS));
        assertLogged("ERROR pb cause", log.maybeError(Option.some(pb)));
        assertLogged("ERROR m cause", log.maybeError("m", Option.some(pb)));
    }
}
