/*
 * Checks that ClassMapping is persistent: put returns a new mapping and leaves the old one
 * unchanged. get on a class with no entry throws an Error whose message names that class.
 */
package fr.ur.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ClassMappingTest {

    @Test
    void putGivesANewMapping() {
        final ClassMapping<String> empty = ClassMapping.empty();
        final ClassMapping<String> one = empty.put(String.class, "s");
        assertEquals("s", one.get(String.class));
        assertEquals("t", one.put(String.class, "t").get(String.class));
        assertEquals("s", one.get(String.class));
        assertTrue(assertThrows(Error.class, () -> empty.get(String.class)).getMessage().contains("java.lang.String"));
    }
}
