package de.ixreno.winplausi.ui.util;

import de.ixreno.winplausi.core.util.DataUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formatiert Zahlenwerte der Tabellen fuer die Anzeige (deutsche Schreibweise).
 */
public final class FormatUtil {

	private FormatUtil() {
	}

	/**
	 * Formatiert einen Wert wie "1234,5" mit Tausenderpunkten und fuellt die Nachkommastellen des
	 * Formats "Stellen,Nachkommastellen" (z.B. "12,4") mit Nullen auf, z.B. "1.234,5000".
	 */
	public static String formatValueDots(String value, String format) {
		BigDecimal number = toNumber(value);
		// A null format forces no decimals. Otherwise the part after the comma sets the count, so
		// "11,2" gives 2.
		int decimals = format == null ? 0 : Integer.parseInt(format.substring(format.indexOf(',') + 1).trim());
		DecimalFormat decimalFormat = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.GERMANY));
		decimalFormat.setMinimumFractionDigits(decimals);
		// Never drops digits the value has: "1,23456" with format "12,2" stays "1,23456".
		decimalFormat.setMaximumFractionDigits(Math.max(decimals, number.scale()));
		return decimalFormat.format(number);
	}

	/**
	 * @return die Buchstelle 3-stellig mit fuehrenden Nullen
	 */
	public static String formatBuchstelle(String value) {
		// intValue drops the decimals, so "12,7" becomes 12.
		return DataUtil.enrichBuchstelle(toNumber(value).intValue());
	}

	/**
	 * @return die Betriebsnummer 6-stellig mit fuehrenden Nullen
	 */
	public static String formatBetriebsNr(String value) {
		return DataUtil.enrichBetriebsNummer(toNumber(value).intValue());
	}

	private static BigDecimal toNumber(String value) {
		// Comma or dot both work as the decimal separator. An empty or non-numeric value throws
		// NumberFormatException.
		return new BigDecimal(value.trim().replace(',', '.'));
	}

}
