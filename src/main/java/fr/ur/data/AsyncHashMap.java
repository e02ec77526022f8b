/*
 * Wraps a ConcurrentHashMap so that keys are compared and hashed with the supplied Equal and Hash
 * instead of the key type's own equals and hashCode. Every access builds a Key wrapper around the
 * caller's key and is packaged as a Task through Task.of, so results come back as Task values. A
 * missing entry yields Option.none from get and pop, and remove reuses pop and discards the
 * removed value.
 */
package fr.ur.data;

import fj.Equal;
import fj.Hash;
import fj.Unit;
import fj.data.Option;

import fr.ur.Fn;
import fr.ur.control.Task;

import java.beans.ConstructorProperties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Concurrent non-blocking hash map.
 *
 * <p>Backed by {@link ConcurrentHashMap} but with transparent support for
 * atomic access to the element in a {@link Task}.</p>
 *
 * @param <K> Key type
 * @param <V> Value type
 *
 */
public final class AsyncHashMap<K, V> {
	
	final ConcurrentHashMap<Key<K>, V> map;
	final Equal<K> eq;
	final Hash<K> hash;
	
	public static <K, V> AsyncHashMap<K, V> of(ConcurrentHashMap<Key<K>, V> map,
			Equal<K> eq, Hash<K> hash) {
		return new AsyncHashMap<>(map, eq, hash);
	}
	
	public Task<Unit> insert(K k, V v) {
		return Task.of(Fn.unit(() -> map.put(Key.of(k, eq, hash), v)));
	}
	
	public Task<Option<V>> get(K k) {
		return Task.of(() -> Option.fromNull(map.get(Key.of(k, eq, hash))));
	}
	
	public Task<Option<V>> pop(K k) {
		return Task.of(() -> Option.fromNull(map.remove(Key.of(k, eq, hash))));
	}
	
	public Task<Unit> remove(K k) {
		return pop(k).map(ignored -> Unit.unit());
	}
	
	@ConstructorProperties({"map", "eq", "hash"})
	public AsyncHashMap(ConcurrentHashMap<Key<K>, V> map, Equal<K> eq, Hash<K> hash) {
		this.map = map;
		this.eq = eq;
		this.hash = hash;
	}
	
	/**
	 * Carries its Equal and Hash so the backing map's equals and hashCode calls use them; a key
	 * whose value is null matches no other key.
	 */
	private static final class Key<K> {
		final K value;
		final Equal<K> eq;
		final Hash<K> hash;
		
		private Key(K value, Equal<K> eq, Hash<K> hash) {
			this.value = value;
			this.eq = eq;
			this.hash = hash;
		}
		
		public static <K> Key<K> of(K value, Equal<K> eq, Hash<K> hash) {
			return new Key<>(value, eq, hash);
		}
		
		@Override
		public boolean equals(Object o) {
			try {
				return o instanceof Key
						&& ((Key) o).value != null
						&& this.value != null
						&& this.eq.eq(this.value, ((Key<K>) o).value);
			} catch (ClassCastException __) {
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			// Must agree with eq: two keys equal under eq need the same hash or lookups miss them.
			return hash.hash(value);
		}
	}
	
}
