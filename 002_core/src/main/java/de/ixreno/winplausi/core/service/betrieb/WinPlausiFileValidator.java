/*
 * Checks a semicolon-separated file cell by cell, then hands the same rows to a FormularValidator.
 * The first cell of a row must be a line number from 1 to 9999, and the other cells must be
 * numbers in comma-decimal format. Messages collect in one static list that every validate call
 * clears, and any message ends the call with a ValidationException listing them all.
 */
package de.ixreno.winplausi.core.service.betrieb;

import de.ixreno.winplausi.core.exception.ValidationException;
import de.ixreno.winplausi.core.util.FileUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinPlausiFileValidator {

    // Constants
    private static final String REGEX_ROW = ".*;.*;";
    private static final String EMPTY_STRING = "";
    private static final String COMMA = ",";
    private static final String DOT = ".";
    private static final String REGEX_LEADING_ZERO = "0+";

    // Messages
    private static final String EMPTY_LINE_NUMBER = "Zeilennumer darf nicht leer sein! ";
    private static final String ERROR_MESSAGE = "Zeile %d, Spalte %d, Wert='%s' - %s";
    private static final String INVALID_LINENUMBER = "Ungültige Zeilennumer! ";
    private static final String NOT_NUMERIC = "Nichtnumerischer Wert! ";

    /**
     * The list is static, so it is shared by all instances. The list returned by validate is this
     * same object, so a later call clears and refills it.
     */
    private static List<String> errorMessages = new ArrayList<>();

    private static final Logger LOGGER = LoggerFactory.getLogger(WinPlausiFileValidator.class);
    /**
     * The debug flag is read once, when the class is loaded.
     */
    private static final boolean IS_DEBUG = LOGGER.isDebugEnabled();

    private FormularValidator formularValidator = new FormularValidator();

    /**
     *
     * @param filename to validate
     * @return list of error messages.
     */
    public List<String> validate(String filename) {
        StringBuilder messageBuilder = new StringBuilder();
        errorMessages.clear();
        List<String> rows = FileUtil.load(filename);
        // An unreadable file yields the empty list rather than an error.
        if (rows == null) {
            return errorMessages;
        }
        validate(rows);
        formularValidator.validate(rows);
        // Messages are concatenated without separators. Because any message throws, validate only
        // ever returns an empty list.
        if(errorMessages.size()>0) {
            messageBuilder.append("Fehler biem Einlesen der Datei ");
            messageBuilder.append(filename);
            messageBuilder.append("Die Datei enthält folgende Fehler (bitte korrigieren Sie diese):");
            for(String message: errorMessages) {
                messageBuilder.append(message);
            }
            throw new ValidationException(messageBuilder.toString());
        }
        return errorMessages;
    }

    /**
     * Validates given data. If data is invalid, ErrorMessages are added to the according string-list.
     * @param rows to validate
     */
    private void validate(List<String> rows) {
        // rowIndex counts skipped rows too, so messages name the 1-based position of the line in
        // the file.
        int rowIndex = 0;
        int colIndex;
        for (String row : rows) {
            rowIndex++;
            // matches needs the whole row to fit, so the row must end with a semicolon and contain
            // at least two. For example, "1;2;" is checked, while "1;2;3" is skipped.
            if (row.trim().length() > 2 && row.matches(REGEX_ROW)) {
                colIndex = 0;
                // split drops trailing empty strings, so the empty piece after the final semicolon
                // is never checked.
                for (String cell : row.split(";")) {
                    colIndex++;
                    if (colIndex == 1) {
                        this.validateRownumber(rowIndex, colIndex, cell);
                    } else {
                        this.validateOtherCells(rowIndex, colIndex, cell);
                    }
                }
            }
        }
    }

    private void validateOtherCells(int rowIndex, int colIndex, String cell) {
        try {
            if (cell.trim().length() > 0) {
                // Dots are removed and commas become decimal points, so "1.234,5" is parsed as
                // 1234.5. Blank cells are accepted.
                new BigDecimal(cell.replace(DOT, EMPTY_STRING).replace(COMMA, DOT).trim());
            }
        } catch (NumberFormatException e) {
            log(rowIndex, colIndex, cell, NOT_NUMERIC);
        }
    }

    private void validateRownumber(int rowIndex, int colIndex, String cell) {
        Integer rowNumber;
        String s;
        if (cell.trim().length() < 1) {
            log(rowIndex, colIndex, cell, EMPTY_LINE_NUMBER);
        } else {
            // replaceFirst removes the first run of zeros and the result is trimmed, so "0042"
            // becomes "42".
            s = cell.replaceFirst(REGEX_LEADING_ZERO, EMPTY_STRING).trim();
            // A first cell of "1" preceded by the Unicode byte order mark is accepted without
            // parsing.
            if(!s.equals("\uFEFF1")) {
                try {
                    rowNumber = Integer.parseInt(s);
                    if (rowNumber < 1 || rowNumber > 9999) {
                        this.log(rowIndex, colIndex, cell, INVALID_LINENUMBER);
                    }
                } catch (NumberFormatException e) {
                    // Here the stripped value is logged, whereas an out-of-range number logs the
                    // raw cell.
                    log(rowIndex, colIndex, s, INVALID_LINENUMBER);
                }
            }
        }
    }

    /**
     * Produces messages such as "Zeile 3, Spalte 2, Wert='x' - Nichtnumerischer Wert! ".
     */
    private void log(int rowIndex, int colIndex, String value, String message) {
        if(IS_DEBUG) {
            LOGGER.debug(String.format(ERROR_MESSAGE, rowIndex, colIndex, value, message));
        }
        errorMessages.add(String.format(ERROR_MESSAGE, rowIndex, colIndex, value, message));
    }
}
