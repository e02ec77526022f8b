package fr.ur.data;

import fj.F;
import fj.Function;
import fj.P;
import fj.P2;
import fj.Unit;
import fj.function.Booleans;

import fr.ur.Fn;
import fr.ur.control.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Functions over Java {@link List}.
 *
 * <p>Since Java {@link List} does not have the interfaces of functional lists,
 * or most "third-party" functional list implementations, many functions are
 * redefined here.</p>
 *
 */
public final class JList {
	private JList() {}
	
	/**
	 * Perform an operation on all elements in a list.
	 *
	 * @param as List to operate on
	 * @param f Function to apply
	 * @param <A> List element type
	 *
	 * @return Unit
	 */
	public static <A> Unit foreach(List<A> as, F<A, Unit> f) {
		return Fn.<Consumer<A>>unit(as.stream()::forEach).f(f::f);
	}
	
	/**
	 * Perform an operation on all elements in a list asynchronously.
	 *
	 * @param as List to operate on
	 * @param f Function to apply
	 * @param <A> List element type
	 *
	 * @return Unit, after completion
	 */
	public static <A> Task<Unit> foreachDo(final List<A> as, final F<A, Task<Unit>> f) {
		// Each element's task is run through sequenceJ and the results are thrown away; completes
		// with unit.
		return Task.sequenceJ(map(as, f))
				.map(ignored -> { return Unit.unit(); });
	}
	
	/**
	 * Map over the elements of a list.
	 *
	 * @param as List to operate on
	 * @param f Function to apply to elements
	 * @param <A> List element type
	 * @param <B> Mapping return type
	 *
	 * @return Result of the map
	 */
	public static <A, B> List<B> map(List<A> as, F<A, B> f) {
		// Each result is wrapped in a one-element list and flattened, giving a new list of the
		// same length.
		return bind(as, Function.compose(Arrays::asList, f));
	}
	
	/**
	 * Map and flatten over the elements of a list.
	 *
	 * @param as List to operate on
	 * @param f Function to apply to elements
	 * @param <A> List element type
	 * @param <B> Mapping return type
	 *
	 * @return Result of the map
	 */
	public static <A, B> List<B> bind(List<A> as, F<A, List<B>> f) {
		return as.stream()
				.flatMap(Function.compose(Collection::stream, f)::f)
				.collect(Collectors.toList());
	}
	
	/**
	 * Filter a list.
	 *
	 * @param as List to operate on
	 * @param p Predicate to filter against
	 * @param <A> List element type
	 *
	 * @return New list where `p` holds
	 */
	public static <A> List<A> filter(List<A> as, F<A, Boolean> p) {
		return as.stream()
				.filter(p::f)
				.collect(Collectors.toList());
	}
	
	/**
	 * Remove elements from a list.
	 *
	 * @param as List to operate on
	 * @param p Predicate of elements to remove
	 * @param <A> List element type
	 *
	 * @return New list where `p` does not hold
	 */
	public static <A> List<A> removeAll(List<A> as, F<A, Boolean> p) {
		// Keeps the elements for which the negated predicate holds.
		return filter(as, Booleans.not(p)::f);
	}
	
	/**
	 * Lift a function from elements to list of elements.
	 *
	 * @param f Element function to lift
	 * @param <A> Element input type
	 * @param <B> Element return type
	 *
	 * @return Original function but over lists
	 */
	public static <A, B> F<List<A>, List<B>> lift(F<A, B> f) {
		return as -> map(as, f);
	}
	
	/**
	 * Left fold over a list.
	 *
	 * @param as List to operate on
	 * @param f Combine function
	 * @param b Zero element
	 * @param <A> List element type
	 *
	 * @return Result of the fold
	 *
	 * @see Stream#reduce
	 */
	public static <A, B> B foldl(List<A> as, F<B, F<A, B>> f, B b) {
		// The combiner only runs for parallel streams. as.stream() is sequential, so elements are
		// applied strictly left to right starting from b.
		return as.stream().reduce(b, Function.uncurryF2(f)::f, (b1, __) -> b1);
	}
	
	/**
	 * Combine two lists element by element.
	 *
	 * @param as First list to combine
	 * @param bs Second list to combine
	 * @param <A> First list element type
	 * @param <B> Second list element type
	 * @param <C> Mapping return type
	 *
	 * @return Combined list
	 *
	 * @see #map
	 * @see #zip
	 */
	public static <A, B, C> List<C> zipWith(List<A> as, List<B> bs, F<A, F<B, C>> f) {
		// Output length is the shorter of the two lists. For example, 3 as and 2 bs give 2
		// results, and the extra elements of either list are ignored.
		final Iterator<B> ibs = bs.iterator();
		// The same ArrayList is mutated and passed along. This relies on foldl running in order on
		// a single thread.
		return foldl(as, acc -> a -> {
			if (ibs.hasNext()) {
				acc.add(f.f(a).f(ibs.next()));
			}
			return acc;
		}, new ArrayList<>());
	}
	
	/**
	 * Combine two lists element by element producing tuples.
	 *
	 * @param as First list to combine
	 * @param bs Second list to combine
	 * @param <A> First list element type
	 * @param <B> Second list element type
	 *
	 * @return Combined list
	 *
	 * @see #zipWith
	 */
	public static <A, B> List<P2<A, B>> zip(List<A> as, List<B> bs) {
		return zipWith(as, bs, P.p2());
	}
	
	/**
	 * Combine a lists element with their index.
	 *
	 * @param as List to combine
	 * @param <A> List element type
	 *
	 * @return Combined list
	 *
	 * @see #zip
	 */
	public static <A> List<P2<A, Integer>> zipIndex(List<A> as) {
		// Pairs each element with its position from 0. For example, [x, y] gives [(x, 0), (y, 1)].
		return zip(as, IntStream.range(0, as.size())
				.boxed()
				.collect(Collectors.toList()));
	}
	
}
