package de.zalronix.main;

/**
 * Carries the id of an error, as its message, and the exception that caused it.
 */
public class AnonITyXException extends Exception {

	public AnonITyXException(final ExId id, final Exception cause) {
		super(id.toString(), cause);
	}
}
