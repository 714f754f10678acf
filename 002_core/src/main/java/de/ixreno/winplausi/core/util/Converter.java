/*
 * Static helpers convert ints, decimal-comma strings and dates, and zero-pad numbers.
 */
package de.ixreno.winplausi.core.util;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public final class Converter {
    
    private Converter() {
        throw new AssertionError();
    }

    public static String intToString(int value) {
        return value + "";
    }

    public static int stringToInt(String value) {
        if (value.indexOf(',') > -1) {
            // Digits before the first comma are parsed, so "12,7" yields 12, truncated.
            return Integer.parseInt(value.substring(0, value.indexOf(',')));
        } else {
            return Integer.parseInt(value);
        }
    }

    public static BigDecimal stringToBigDec(String value) {
        // Commas become dots and parsing goes through double, so "3,5" gives 3.5.
        return BigDecimal.valueOf(Double.parseDouble(value.replaceAll(",", ".")));
    }

    /**
     * Gibt den Wert mit führenden Nullen auf die gewünschte Ziffernzahl aufgefüllt zurück.
     * 
     * @param value  der formatierte Wert
     * @param digits gewünschte Ziffernzahl
     */
    public static String getStringValue(long value, int digits) {
        // With 42 and 6 digits the format "%06d" gives "000042"; longer values stay uncut.
        return String.format("%0" + digits + "d", value);
    }

    public static int retrieveYearFromDate(Date date) {
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return c.get(Calendar.YEAR);
        }
        // -1 stands for a null date.
        return -1;
    }
}
