/*
 * Converts between semicolon-separated rows of Betrieb data and the field map held by a Betrieb's
 * BetriebsdatenManager. addRow parses one import row into numeric fields keyed by the row and
 * column names from ZeileSpalte. addBody walks the stored fields in sorted key order and rebuilds
 * one CSV line per row. It uses addColumn to pad skipped columns with empty cells and to format
 * the Buchstelle and Betriebsnummer cells through DataUtil.
 */
package de.ixreno.winplausi.core.service.betrieb;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.Betriebsdaten;
import de.ixreno.winplausi.core.model.betrieb.ZeileSpalte;
import de.ixreno.winplausi.core.util.Converter;
import de.ixreno.winplausi.core.util.DataUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Erzeugt Betriebe aus den Importdaten.
 */
public final class BetriebFactory {

    /**
     * Trennzeichen der CSV-Dateien.
     */
    private static final String CSV_DELIMITER_REGEX = ";";

    /**
     * Throwing keeps even reflective instantiation from producing an instance of this static-only
     * class.
     */
    private BetriebFactory() {
        throw new AssertionError();
    }

    /**
     * F&uuml;gt die Daten der Zeile dem Betrieb hinzu.
     * @param row Zeile aus der Datei mit den Betriebsdaten
     * @param betrieb Betriebsdatencontainer.
     */
    public static void addRow(final String row, final Betrieb betrieb) {
        // The first part is the row number and the rest are column values; String.split drops
        // trailing empty parts, so a row ending in semicolons yields fewer columns.
        String[] parts = row.split(CSV_DELIMITER_REGEX);
        // Rows whose first part has five or more characters are skipped without touching the
        // Betrieb.
        if (parts[0].length() < 5) {
            for (int i = 1; i < parts.length; i++) {
                if (! StringUtils.isEmpty(parts[i])) {
                    // Decimal commas become points so BigDecimal can parse the value; for example
                    // 12,5 in parts[3] of row 7 is stored as 12.5 under zeile 0007, spalte 04.
                    String value = parts[i].replace(',', '.');
                    // A non-numeric row number throws NumberFormatException here, outside the try
                    // that only guards the value.
                    String zeile = String.format("%04d", Integer.parseInt(parts[0]));
                    // The column number is the array index plus one, so parts[1] maps to spalte 02
                    // and spalte 01 is the row number itself.
                    String spalte = String.format("%02d", (i + 1));
                    try {                    
                        betrieb.getBetriebsdatenManager().addField(new ZeileSpalte(zeile, spalte).getName(), new BigDecimal(value));
                    } catch(NumberFormatException exception) {
                        // nicht numerische Werte werden ignoriert
                    }
                }
            }
        }
    }

    /**
     * Schreibt die Daten des Betriebs zeilenweise als CSV-Zeilen in die Liste.
     * @param betrieb Betrieb
     * @param csvListe Ausgabecontainer mit den bereinigten Betriebsdaten.
     */
    public static void addBody(final Betrieb betrieb, final List<String> csvListe) {
        // Copying into a TreeMap orders the keys lexically; with zero-padded names such as 0002s02
        // this keeps all columns of a row together and in ascending order.
        SortedMap<String, Betriebsdaten> sortedMap = new TreeMap<String, Betriebsdaten>(betrieb.getBetriebsdatenManager().getDaten());

        int lastColumn = 0;
        String lastRow = null;
        StringBuilder outputBuilder = new StringBuilder();
        ZeileSpalte zs;
        for (String key : sortedMap.keySet()) {
            zs = new ZeileSpalte(key);
            // A new zeile flushes the finished line and restarts the column count, so each row
            // becomes one entry in csvListe that starts with its row number.
            if (! zs.getZeile().equals(lastRow)) {
            	if (lastRow != null) {
                    csvListe.add(outputBuilder.toString());
                    lastColumn = 0;
            	}
                lastRow = zs.getZeile();
                outputBuilder = new StringBuilder(lastRow);
            }
            lastColumn = addColumn(outputBuilder, lastColumn, Converter.stringToInt(zs.getSpalte()), sortedMap.get(key).getWert(), zs);
        }

        // Flushes the last row; with no fields at all this adds a single empty string.
        csvListe.add(outputBuilder.toString());
    }

    /**
     * F&uuml;gt den Daten weitere Spaltendaten hinzu.
     * @param builder Output-Builder
     * @param lastColumn Letzte Spaltennummer
     * @param column Spaltennummer
     * @param value Wert
     * @param zs Zeile-Spalte
     * @return Spaltennummer
     */
    static int addColumn(final StringBuilder builder, final int lastColumn, final int column, final BigDecimal value, final ZeileSpalte zs) {
        // Writes one delimiter per missing column. For example, after column 2 and with column 5
        // next, z runs 2 and 3, leaving cells 3 and 4 empty. For the first value of a row, column
        // 2 gets the one delimiter after the row number.
        for (int z = lastColumn; z < (column - 1); z++) {
            builder.append(CSV_DELIMITER_REGEX);
        }

        // For the Betriebsnummer cell (row 2, column 2), only the integer part goes to
        // DataUtil.enrichBetriebsNummer; e.g. 1234.00 becomes 1234.
        if (zs.getName().equals("0002s02")) {
            if (value.toPlainString().indexOf('.') > -1) {
                builder.append(DataUtil.enrichBetriebsNummer(Integer.parseInt(value.toPlainString().substring(0, value.toPlainString().indexOf('.')))) + CSV_DELIMITER_REGEX);
            } else {
                builder.append(DataUtil.enrichBetriebsNummer(Integer.parseInt(value.toPlainString().replace('.', ','))) + CSV_DELIMITER_REGEX);
            }
        } else {
            // The Buchstelle cell (row 1, column 2) gets the same integer truncation through
            // DataUtil.enrichBuchstelle.
            if (zs.getName().equals("0001s02")) {
                if (value.toPlainString().indexOf('.') > -1) {
                    builder.append(DataUtil.enrichBuchstelle(Integer.parseInt(value.toPlainString().substring(0, value.toPlainString().indexOf('.')))) + CSV_DELIMITER_REGEX);
                } else {
                    builder.append(DataUtil.enrichBuchstelle(Integer.parseInt(value.toPlainString().replace('.', ','))) + CSV_DELIMITER_REGEX);
                }
            } else {
                if (value == null) {
                    builder.append(CSV_DELIMITER_REGEX);
                } else {
                    // Other values are written in plain notation with a decimal comma, the reverse
                    // of the comma-to-point step in addRow.
                    builder.append(value.toPlainString().replace('.', ',') + CSV_DELIMITER_REGEX);
                }
            }
        }

        // Returning the column just written lets addBody pass it back as lastColumn for the next
        // cell.
        return column;
    }

}
