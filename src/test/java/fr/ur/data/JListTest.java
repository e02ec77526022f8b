/*
 * Checks JList's helpers on java.util lists: map, bind, filter, removeAll, lift and a left fold.
 * The zips stop at the shorter list, and zipIndex pairs each element with its index starting at 0.
 * foreach runs a function on each element in order, and foreachDo runs one Task per element.
 */
package fr.ur.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fj.P;
import fj.Unit;

import fr.ur.control.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class JListTest {

    private final List<Integer> xs = List.of(1, 2, 3, 4);

    @Test
    void mapsAndFilters() {
        // Each element is mapped on its own: 1, 2, 3, 4 become 2, 3, 4, 5.
        assertEquals(List.of(2, 3, 4, 5), JList.map(xs, x -> x + 1));
        assertEquals(List.of(1, 1, 2, 2), JList.bind(List.of(1, 2), x -> List.of(x, x)));
        assertEquals(List.of(2, 4), JList.filter(xs, x -> x % 2 == 0));
        // removeAll keeps the elements the predicate rejects, the opposite of filter.
        assertEquals(List.of(1, 3), JList.removeAll(xs, x -> x % 2 == 0));
        assertEquals(List.of(2, 4, 6, 8), JList.<Integer, Integer>lift(x -> x * 2).f(xs));
    }

    @Test
    void foldsAndZips() {
        assertEquals("abc", JList.foldl(List.of("a", "b", "c"), acc -> a -> acc + a, ""));
        assertEquals(List.of(11, 22), JList.zipWith(xs, List.of(10, 20), a -> b -> a + b));
        // "c" has no partner, so zip stops after two pairs.
        assertEquals(List.of(P.p("a", 1), P.p("b", 2)), JList.zip(List.of("a", "b", "c"), List.of(1, 2)));
        assertEquals(List.of(P.p("x", 0), P.p("y", 1)), JList.zipIndex(List.of("x", "y")));
    }

    @Test
    void foreachRunsOnEveryElement() throws Throwable {
        final List<Integer> seen = new ArrayList<>();
        JList.foreach(xs, x -> { seen.add(x); return Unit.unit(); });
        assertEquals(xs, seen);
        // A concurrent set is used because the per-element tasks may add from other threads. It is
        // compared as a set because their order is not fixed.
        final Set<Integer> done = ConcurrentHashMap.newKeySet();
        JList.foreachDo(xs, x -> Task.of(() -> { done.add(x); return Unit.unit(); })).run();
        assertEquals(Set.copyOf(xs), done);
    }
}
