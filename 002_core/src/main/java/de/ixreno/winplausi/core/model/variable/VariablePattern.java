/*
 * Holds the regular expressions that recognise variable names such as "1234s05", plus whole-string
 * checks built on them.
 */
package de.ixreno.winplausi.core.model.variable;

import java.util.regex.Pattern;

public final class VariablePattern {
	public static final String GROOVY_MODEL = "(?i)([0-9]{4})([-,][0-9]{2})*[s][0-9]{2}([-,][0-9]{2})*";
	/**
	 * Like GROOVY_MODEL but also accepts # in the four leading and two trailing digit positions;
	 * (?i) also lets an upper-case S stand in for s.
	 */
	public static final String MODEL = "(?i)([0-9#]{4})([-,][0-9]{2})*[s][0-9#]{2}([-,][0-9]{2})*";
	public static final String SINGLE_MODEL = "(?i)([0-9]{4})[s][0-9]{2}";
	/**
	 * Unlike matches(), which must cover the whole string, this pattern can be used with a Matcher
	 * to find names inside longer text.
	 */
	public static final Pattern PATTERN = Pattern.compile("(" + MODEL + ")");

	private VariablePattern() {
		throw new AssertionError();
	}

	public static boolean matches(String variable) {
		return variable.matches(MODEL);
	}
	
	public static boolean singleMatches(final String variable) {
		return variable.matches(SINGLE_MODEL);
	}
}
