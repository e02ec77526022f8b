/*
 * Checks that AsyncHashMap compares keys with the given Equal and Hash rather than String.equals.
 * Both ignore case here, so "Key", "KEY" and "key" name one entry through insert, get, pop and
 * remove. Each of these calls is a Task that the test runs at once.
 */
package fr.ur.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fj.Equal;
import fj.Hash;
import fj.data.Option;

import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class AsyncHashMapTest {

    @Test
    void keysFollowTheGivenEqualAndHash() throws Throwable {
        final AsyncHashMap<String, Integer> m = AsyncHashMap.of(new ConcurrentHashMap<>(),
                Equal.equal(a -> b -> a.equalsIgnoreCase(b)), Hash.hash(s -> s.toLowerCase().hashCode()));
        m.insert("Key", 1).run();
        assertEquals(Option.some(1), m.get("KEY").run());
        assertEquals(Option.some(1), m.pop("key").run());
        assertEquals(Option.none(), m.get("Key").run());
        m.insert("other", 2).run();
        m.remove("OTHER").run();
        assertEquals(Option.none(), m.get("other").run());
    }
}
