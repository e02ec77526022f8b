package fr.ur.data;

import fj.F0;
import fj.data.Option;

/**
 * Descriptive error object.
 *
 * <p>Designed to be a value type, the cause of an error in the program
 * represented by this class. Describing and holding this information, is
 * done in (lazy) thunks. Easing construction of values, particularly over
 * familiar exception types.</p>
 *
 */
public final class Pb {
	
	private final String message;
	private final F0<Throwable> cause;
	
	private Pb(String message, Option<F0<Throwable>> t) {
		this.message = message;
		// With no cause given, each asThrowable call builds a new Throwable carrying the message.
		this.cause = t.orSome(() -> new Throwable(message));
	}
	
	public static Pb of(String message) {
		return new Pb(message, Option.none());
	}
	
	public static Pb of(String message, F0<Throwable> cause) {
		return new Pb(message, Option.some(cause));
	}
	
	public String message() {
		return message;
	}
	
	public Throwable asThrowable() {
		// The thunk runs on every call, so no Throwable exists until one is asked for.
		return cause.f();
	}
	
}
