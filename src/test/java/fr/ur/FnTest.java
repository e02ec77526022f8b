/*
 * Checks that each Fn adapter runs the wrapped effect and returns Unit. It also checks that a
 * checked exception thrown inside a wrapped block comes out of apply.
 */
package fr.ur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fj.Unit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FnTest {

    @Test
    void adaptersRunTheEffectAndGiveUnit() throws Throwable {
        // Every adapter appends to this list, so the final order shows that each effect ran
        // exactly once and in call order.
        final List<String> seen = new ArrayList<>();
        assertEquals(Unit.unit(), Fn.Unit(() -> seen.add("r")).f());
        assertEquals(Unit.unit(), Fn.unit((String a) -> seen.add(a)).f("a"));
        assertEquals(Unit.unit(), Fn.unit((String a, String b) -> seen.add(a + b)).f("b", "c"));
        assertEquals(Unit.unit(), Fn.unit(() -> { seen.add("t"); }).apply());
        Fn.effect((String a) -> seen.add(a)).f("e");
        assertEquals(List.of("r", "a", "bc", "t", "e"), seen);
        assertThrows(IOException.class, Fn.unit(() -> { throw new IOException(); })::apply);
    }
}
