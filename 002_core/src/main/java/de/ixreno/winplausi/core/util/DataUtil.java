package de.ixreno.winplausi.core.util;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;

import java.math.BigDecimal;

public final class DataUtil {

    private DataUtil() {}

    public static String createFiscalYearCombination(final int businessYear) {
        // Pairs the previous year with the given year, so 1981 gives "1980/1981".
        return (businessYear - 1) + "/" + businessYear;
    }

    public static String createFiscalYearCombination(String year) {
        // Surrounding blanks are trimmed. A comma part is dropped by stringToInt.
        return createFiscalYearCombination(Converter.stringToInt(year.trim()));
    }

    public static String getFiscalYearCombination(String year) {
        // A slash at the very first position does not count as a combination, so "/1981" goes on
        // to parsing and throws.
        if (year.indexOf("/") > 0) {
            return year;
        } else {
            return createFiscalYearCombination(year);
        }
    }

    /**
     * Erwartet einen Schlüssel HHHHHH/JJJJ, also z.B. 451000/1980. Diese
     * Methode gibt den Teil nach dem letzten / zurück. Kommt kein / vor, wird
     * der übergebene String unverändert zurückgegeben.
     *
     * @param yearString
     */
    public static String getFiscalYearFromString(String yearString) {
        if (yearString.contains("/")) {
            // With several slashes, only the text after the last one is kept. A trailing slash
            // yields an empty string.
            return yearString.substring(yearString.lastIndexOf('/') + 1);
        } else {
            return yearString;
        }
    }

    public static String getStrippedStringFromBigDecimal(BigDecimal value) {
        return value.toPlainString();
    }

    public static String getStringFrom(BigDecimal value) {
        // toPlainString avoids exponent notation. The dot becomes a German decimal comma, so
        // 1234.50 gives "1234,50".
        return value.toPlainString().replace('.', ',');
    }

    /**
     * Erzeugt aus einer gegebenen Buchstelle einen normierten 3-stelligen String.
     * 
     * @param bst
     */
    public static String enrichBuchstelle(int bst) {
        return Converter.getStringValue(bst, WinPlausiConstants.EXP_BST_LENGTH);
    }

    /**
     * Liefert die normierte 6-stellige Betriebsnummer als String. Also Fülldarstellung
     * für Ziffernzahl 6.
     * 
     * @param betriebsNr die Betriebsnummer
     */
    public static String enrichBetriebsNummer(int betriebsNr) {
        return Converter.getStringValue(betriebsNr, WinPlausiConstants.EXP_BNR_LENGTH);
    }

}
