/*
 * Checks that the java.util.List semigroup's sum appends the second list onto the first and
 * returns that same list object, which it has changed in place.
 */
package fr.ur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SemigroupsTest {

    @Test
    void jlistSumAppendsInPlace() {
        final List<Integer> first = new ArrayList<>(List.of(1, 2));
        assertSame(first, Semigroups.<Integer>jlistSemigroup().sum(first, List.of(3)));
        assertEquals(List.of(1, 2, 3), first);
    }
}
