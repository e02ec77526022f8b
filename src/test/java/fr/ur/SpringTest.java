/*
 * Exercises two Spring helpers with real Spring objects. inTransaction runs a block in a
 * TransactionTemplate over an in-memory H2 database and returns the block's value on success. When
 * the block throws, it rolls the work back and rethrows, wrapping a checked exception in a
 * RuntimeException. SecuredExecutor runs each submitted task with the authentication that the
 * submitting thread held, so clearing the context before a submit changes what the worker sees.
 */
package fr.ur;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.support.TransactionTemplate;

class SpringTest {

    @Test
    void inTransactionCommitsOrRollsBack() {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes.
        // Without it, each new connection from DriverManagerDataSource could see an empty
        // database, and the table would be gone.
        final DriverManagerDataSource ds = new DriverManagerDataSource("jdbc:h2:mem:spring;DB_CLOSE_DELAY=-1");
        final JdbcTemplate jdbc = new JdbcTemplate(ds);
        final TransactionTemplate tx = new TransactionTemplate(new DataSourceTransactionManager(ds));
        jdbc.execute("create table item (name varchar(20))");
        // The block returns the update count of one row, and inTransaction passes it back.
        assertEquals(1, Spring.inTransaction(tx, () -> jdbc.update("insert into item values (?)", "kept")));
        final RuntimeException e = assertThrows(RuntimeException.class, () -> Spring.inTransaction(tx, () -> {
            jdbc.update("insert into item values (?)", "dropped");
            throw new IOException("io");
        }));
        assertInstanceOf(IOException.class, e.getCause());
        // Only the committed row is left, which shows the "dropped" insert was rolled back along
        // with the failed block.
        assertEquals(List.of("kept"), jdbc.queryForList("select name from item", String.class));
    }

    @Test
    void securedExecutorCarriesTheAuthentication() throws Exception {
        final Spring.SecuredExecutor exec = Spring.SecuredExecutor.of(1, 1, 1, SECONDS, new LinkedBlockingQueue<>());
        final Callable<Authentication> seen = () -> SecurityContextHolder.getContext().getAuthentication();
        try {
            SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("ann", "pw"));
            // The worker sees the name "ann" because the authentication set on this thread travels
            // with the submitted task.
            assertEquals("ann", exec.submit(seen).get(5, SECONDS).getName());
            SecurityContextHolder.clearContext();
            // After the context is cleared, the next task sees null, so the authentication is read
            // at each submit rather than left on a worker thread.
            assertNull(exec.submit(seen).get(5, SECONDS));
        } finally {
            // Clearing again in finally keeps the authentication from leaking into later tests on
            // this thread if an assertion fails. shutdown lets the pool's threads end.
            SecurityContextHolder.clearContext();
            exec.shutdown();
        }
    }
}
