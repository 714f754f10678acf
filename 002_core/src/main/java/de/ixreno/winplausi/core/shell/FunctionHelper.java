package de.ixreno.winplausi.core.shell;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Diese Helperklasse enthält alle notwendigen Funktionen. Dem Betriebsmanager oder dem Betrieb selber sollen möglich non-branchen-bezogene Funktionen
 * bereitgestellt werden.
 * 
 * 
 */
public final class FunctionHelper {

	private static final double POINT_FIVE = 0.5;
	private static final double HUNDREDTH = 0.01;

	private FunctionHelper() {
	}

	/**
	 * {@link BigDecimal#abs()}.
	 * 
	 * @param pVal
	 *            BigDecimal
	 * @return Absolutwert
	 */
	public static BigDecimal abs(final BigDecimal pVal) {
		return pVal.abs();
	}

	/**
	 * Modulo (%).
	 * 
	 * @param pA
	 *            Dividend
	 * @param pB
	 *            Divisor
	 * @return Modulo
	 */
	public static long mod(final BigDecimal pA, final int pB) {
		// Rounds to the nearest whole number by adding 0.5 and truncating, then takes the
		// remainder. For example, 7.6 mod 3 becomes 8 % 3 = 2. For negative inputs truncation goes
		// toward zero and the result keeps the dividend's sign: -7.6 becomes -7, and -7 % 3 = -1.
		return ((long) (pA.doubleValue() + POINT_FIVE)) % pB;
	}

	/**
	 * Vergleich, ob die Abweichung <= Toleranz.
	 * 
	 * @param pA
	 *            Param A
	 * @param pB
	 *            Param B
	 * @param pTolerance
	 *            Toleranz
	 * @return <code>true</code> wenn Toleranz nicht überschritten, sonst <code>false</code>
	 */
	public static boolean eq(final BigDecimal pA, final BigDecimal pB, final BigDecimal pTolerance) {
		// Inclusive: a difference exactly equal to the tolerance still counts as equal.
		return pTolerance.compareTo(pA.subtract(pB).abs()) >= 0;
	}

	/**
	 * {@link FunctionHelper#eq(BigDecimal, BigDecimal, BigDecimal)} mit Toleranz 0,01.
	 * 
	 * @param pA
	 *            Param A
	 * @param pB
	 *            Param B
	 * @return <code>true</code> wenn Toleranz nicht überschritten, sonst <code>false</code>
	 */
	public static boolean eq(final BigDecimal pA, final BigDecimal pB) {
		// valueOf gives exactly 0.01, so eq(1.00, 1.01) is true.
		return eq(pA, pB, BigDecimal.valueOf(HUNDREDTH));
	}

	/**
	 * Ist der Param V innerhalb des Bereichs [A,B]?
	 * 
	 * @param pMinRange
	 *            Min-Bereich
	 * @param pMaxRange
	 *            Max-Bereich
	 * @param pV
	 *            Param V
	 * @return <code>true</code> wenn innerhalb des Bereichs, sonst <code>false</code>
	 */
	public static boolean in(final BigDecimal pMinRange, final BigDecimal pMaxRange, final BigDecimal pV) {

		// V is truncated to the larger scale of the two bounds, and both ends are inclusive. For
		// example, with bounds 1 and 2, V = 2.9 becomes 2 and is in range.
		BigDecimal lV = pV.setScale(Math.max(pMinRange.scale(), pMaxRange.scale()), RoundingMode.DOWN);
		return lV.subtract(pMinRange).doubleValue() >= 0.0 && pMaxRange.subtract(lV).doubleValue() >= 0.0;
	}

	/**
	 * Formatiert den Wert mit führenden Nullen auf die angegebene Länge.
	 * 
	 * @param pValue
	 *            Value
	 * @param pLength
	 *            Paramterlength
	 * @return Formatierter String
	 */
	public static String formatIt(final int pValue, final int pLength) {
		try {
			// Longer values are not cut, so formatIt(12345, 3) gives "12345". A negative value
			// keeps its sign inside the width: formatIt(-12, 5) gives "-0012".
			return String.format("%0" + pLength + "d", pValue);
		} catch (Exception e) {
			System.err.println("formatIt: digits=" + pLength + ", value=" + pValue);
			throw e;
		}
	}
}
