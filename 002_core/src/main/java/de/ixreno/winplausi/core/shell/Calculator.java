/*
 * Evaluates a flat formula of data variables joined by + - * / strictly from left to right, with
 * no operator precedence. The formula is split twice: once on operator characters to get the
 * operands, and once on the variable pattern to get the text between them. The two arrays must
 * line up index by index. Each operand is looked up in the Betrieb's data manager under its name
 * without the first character, and a missing value counts as zero. A format error throws
 * CalculatorParseException, and debug messages are buffered in Logger and printed at the end.
 */
package de.ixreno.winplausi.core.shell;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.util.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Diese Klasse ist für die Berechnung der Formel für eine gegebene Variable verantwortlich.
 *
 *
 *
 */
public final class Calculator {

	/**
	 * For example, "V1234S01+V5678S02" splits into ["V1234S01", "V5678S02"].
	 */
	private static final String OPERATORS = "[-+*/]";
	/**
	 * This matches a case-insensitive v, four digits, s and two digits. Splitting
	 * "V1234S01+V5678S02" on it gives ["", "+"]: the leading "" stays and trailing empty strings
	 * are dropped, so operator i sits beside operand i.
	 */
	private static final String VARIABLE = "(?i)v\\d{4}s\\d{2}";

	private Calculator() {
		// final class
	}

	/**
	 * Diese Methode berechnet eine Variable.
	 *
	 * @param pBetrieb
	 *            betrieb
	 * @param pVariable
	 *            variable
	 * @return Ergebnis der Berechnung
	 */
	public static BigDecimal calculate(final Betrieb pBetrieb, final Variable pVariable) {

		// Ermittle alle Variablen zwischen den Operatoren
		final String[] lVariablen = pVariable.getFormel().split(OPERATORS);

		// Ermittle alle Operatoren zwischen den Variablen
		final String[] lZwischenZeichen = pVariable.getFormel().split(VARIABLE);
		// A formula made of one variable name alone splits on the pattern into nothing but empty
		// strings, which are dropped, so the array has length 0 and the else branch handles it.
		if (lZwischenZeichen.length > 0) {
			return executeCalculation(pBetrieb, lVariablen, lZwischenZeichen);
		} else {
			checkFormat(lVariablen[0].matches(VARIABLE), "Der Variablename ist fehlerhaft.");

			// Formel mit nur einer Variable
			return getSafeValue(pBetrieb.getBetriebsdatenManager().getField(lVariablen[0].substring(1)));
		}
	}

	private static BigDecimal executeCalculation(final Betrieb pBetrieb, final String[] pVariablen,
												 final String[] pZwischenZeichen) {
		BigDecimal lBigDecimal = null;
		// Clears the log buffer so that only this calculation's messages are printed at the end.
		Logger.clear();

		// A trailing operator, as in "V1234S01+", gives one operand but two separators, so it is
		// rejected here.
		checkFormat(pVariablen.length == pZwischenZeichen.length, "Die Formel ist fehlerhaft.");
		for (int i = 0; i < pVariablen.length; i++) {

			checkFormat(pVariablen[i].matches(VARIABLE), "Der Variablename ist fehlerhaft.");
			// Lies den Wert der Variable aus den Betriebsdaten
			BigDecimal lValue = getSafeValue(pBetrieb.getBetriebsdatenManager().getField(pVariablen[i].substring(1)));
			// The first operand starts the result, and the empty separator at index 0 is ignored.
			if (i == 0) {
				lBigDecimal = lValue;
			} else {
				// Berechne abhängig vom Operator
				String lZwischenZeichen = pZwischenZeichen[i].trim();
				try {
					// Operators apply in sequence, so "V0001S01+V0002S01*V0003S01" computes
					// (a+b)*c.
					switch (lZwischenZeichen) {
					case "+":
						lBigDecimal = lBigDecimal.add(lValue);
						break;
					case "-":
						lBigDecimal = lBigDecimal.subtract(lValue);
						break;
					case "*":
						lBigDecimal = lBigDecimal.multiply(lValue);
						break;
					case "/":
						// A zero dividend or divisor yields 0 and a debug message instead of an
						// exception.
						if (lBigDecimal == null || lBigDecimal.signum() == 0 || (lValue == null || lValue.signum() == 0)) {
							Logger.debug("Variable=" + pVariablen[i] + "Fehler beim Dividieren. Dividend=" + lBigDecimal + " / Divisor=" + lValue);
							lBigDecimal = new BigDecimal("0");
						} else {
							try {
								// Division keeps 5 decimals with HALF_DOWN, so 2/3 gives 0.66667.
								lBigDecimal = lBigDecimal.divide(lValue, 5, RoundingMode.HALF_DOWN);
							} catch (Exception e) {
								Logger.debug("Fehler beim Dividieren. Dividend=" + lBigDecimal + " / Divisor=" + lValue);
								lBigDecimal = new BigDecimal("0");
							}
						}
						break;
					default:
						// This IllegalArgumentException is not caught by the ArithmeticException
						// handler below.
						throw new IllegalArgumentException("Operator " + lZwischenZeichen + " wird nicht unterstützt.");
					}
				} catch (ArithmeticException pE) {
					// The buffered messages are printed before rethrowing so they are not lost.
					Logger.debug("Fehler bei Dividieren:" + pE.getMessage());
					Logger.outputToConsole();
					throw pE;
				}
			}
		}
		Logger.outputToConsole();

		return lBigDecimal;
	}

	private static BigDecimal getSafeValue(final BigDecimal pValue) {

		// A field without a value counts as zero in every operation.
		return pValue == null ? BigDecimal.ZERO : pValue;
	}

	private static void checkFormat(final boolean pSuccess, final String pError) {
		if (!pSuccess) {
			// This is unchecked and propagates to whoever called calculate.
			throw new CalculatorParseException(pError);
		}

	}
}
