package fr.ur.data;

import fj.data.Option;

/**
 * Convert text to type.
 *
 * @param <T> Type to convert to
 *
 */
public interface Read<T> {
	/** Attempt to read a (piece of text) in to an instance of type {@code T}. */
	Option<T> fromString(String text);
}
