/*
 * Immutable map from Class objects to values, ordered by class hash code; put returns a new
 * mapping and leaves the old one unchanged.
 */
package fr.ur.data;

import fj.Ord;
import fj.data.TreeMap;

/**
 * Immutable mapping from class to other values.
 */
public final class ClassMapping<V> {
	
	private final TreeMap<Class<?>, V> mappings;
	
	public ClassMapping(TreeMap<Class<?>, V> mappings) {
		this.mappings = mappings;
	}
	
	public static <V> ClassMapping<V> empty() {
		return new ClassMapping<>(TreeMap.empty(Ord.<Class<?>>hashOrd()));
	}
	
	public <T> ClassMapping<V> put(Class<T> clazz, V val) {
		return new ClassMapping<>(mappings.set(clazz, val));
	}
	
	public <T> V get(Class<T> clazz) {
		// valueE raises an error carrying this message when the class has no entry.
		return mappings.get(clazz)
				.valueE(() -> "No mapping found for " + clazz);
	}
}
