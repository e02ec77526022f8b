/*
 * Supplies a Functional Java semigroup over java.util lists.
 */
package fr.ur;

import fj.Semigroup;

import java.util.List;

public final class Semigroups {
    private Semigroups() { }

    /**
     * Appends the second list into the first and returns the first, so the first must be mutable:
     * [1,2] with [3] leaves it as [1,2,3].
     */
    public static <A> Semigroup<List<A>> jlistSemigroup() { 
        return Semigroup.semigroup(as1 -> as2 -> { as1.addAll(as2);  return as1; }); 
    }
}
