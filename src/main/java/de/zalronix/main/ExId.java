package de.zalronix.main;

/**
 * Id of an error: the prefix and the number in four digits, e.g. SQLBR0003.
 */
public class ExId {

	private final String text;

	public ExId(final String prefix, final int number) {
		text = String.format("%s%04d", prefix, number);
	}

	@Override
	public String toString() {
		return text;
	}
}
