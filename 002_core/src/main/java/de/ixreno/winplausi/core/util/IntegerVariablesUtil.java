package de.ixreno.winplausi.core.util;

import de.ixreno.winplausi.core.model.variable.Variable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

public class IntegerVariablesUtil {

	/**
	 * Each entry is a regular expression matched against the variable's whole string, and each dot
	 * stands for any one character.
	 */
	private static List<String> bigIntegerVariables = Arrays.asList(
				"00..s02"
				, "00..s03"
				, "70..s02"
				, "70..s05"
				, "70..s06"
				, "70..s07"
				, "70..s08"
				, "70..s09"
				, "70..s10"
				, "70..s11"
				, "70..s12"
	);
	private static boolean match = false;

	/**
	 * Liefert true zurück, wenn die Variable vom Typ Ganzzahl ist, sprich einer
	 * der als ganzzahlig definierten.
	 *
	 * @param currentVar
	 */
	public static boolean isInteger(Variable currentVar) {
		// This reset is needed because the result is kept in a static field between calls.
		match = false;
		bigIntegerVariables.stream()
			.filter(regex -> currentVar.toString().matches(regex))
			.findFirst()
			.ifPresent(regex -> match = true);
		return match;
	}

	public static String getStringFrom(BigDecimal value) {
		// The fraction is dropped without rounding, so 12.9 gives "12" and -12.9 gives "-12".
		return value.toBigInteger().toString();
	};

	public static BigInteger getIntegerFrom(BigDecimal value) {
		return value.toBigInteger();
	};

	/**
	 * Wie der Name schon sagt, werden führende Nullen entfernt.
	 * 
	 * @param value der Wert als String
	 */
	public static String stripLeadingZeroes(String value) {
		// One zero is kept when the value is all zeros, so "000" becomes "0" and "0042" becomes
		// "42".
		return value.replaceFirst("^0+(?!$)", "");
	}
	
	public static BigInteger getIntegerFrom(String value) {
		try {
			return new BigInteger(stripLeadingZeroes(value));
		}catch(Exception e) {
			return BigInteger.ZERO;
		}
	};


}
