/*
 * Checks the rows of a Winplausi CSV file before a Betrieb is looked up or created. validate
 * splits each row into a row number and a value, and sends rows 1, 2, 3, 19 and 20 to small
 * checks. Those checks append to two message buffers. After all rows are read, it throws one
 * exception per non-empty buffer, Rechtsform first. Every other row is only checked for having a
 * numeric row number of at least 1.
 */
package de.ixreno.winplausi.core.service.betrieb;

import de.ixreno.winplausi.core.exception.InvalidBetriebskennungException;
import de.ixreno.winplausi.core.exception.InvalidRechtsformException;
import de.ixreno.winplausi.core.exception.InvalidRowNumberException;
import de.ixreno.winplausi.core.util.IntegerVariablesUtil;

import java.util.List;

/**
 *	Object used to validate Winplausi CSV file contents. Containing methods used to determine whether or not the contents of a CSV file are valid. Verifies
 *	that all data required to lookup/generate a Betrieb exist in the input stream.
 */
public class FormularValidator {
	
	private static final String EMPTY_STRING = "";

	private static final String SEMICOLON = ";";
	
	/**
	 * NR is replaced with the row-number text after its leading zeros have been stripped.
	 */
	private static final String LINE_NUMBER_LESS_THAN_ONE_ERROR = "Ungültige Zeilennummer NR! " +
			"Zeilennummer muss grösser als 0 sein.";

	private static final String PLACEHOLDER_NR = "NR";

	private static final String NOT_NUMERIC_LINE_NUMBER_ERROR = "Ungültige Zeilennummer NR! " +
			"Zeilennummer muss einen numerischen Wert haben.";
	
	private static final String EMPTY_COL = "; ;";
	
	private static final String DOUBLE_SEMICOLON = ";;";
	
	/**
	 * The number in each of these texts is the CSV row the value came from, e.g. 0019 for row 19.
	 */
	private static final String ERROR_TEXT_BUCHSTELLE = "\n - 0001 Buchstelle=";

	private static final String ERROR_TEXT_BETRIEBSNUMMER = "\n - 0002 Betriebsnummer=";

	private static final String ERROR_TEXT_LAND = "\n - 0003 Land=";

	private static final String ERROR_TEXT_BETRIEBSART = "\n - 0019 Betriebsart=";
	
	private static final String ERROR_TEXT_RECHTSFORM = "\n - 0020 Rechtsform=";
	
	private static final String ZERO_STRING = "0";
	
	/**
	 * Anchored at the start, so "0012" becomes "12" while inner zeros stay, and "000" becomes an
	 * empty string.
	 */
	private static final String LEADING_ZEROS_REGEX = "^0*";
	
	/**
	 * Both buffers are shared fields reset at the start of each validate call, so calls on one
	 * instance must not overlap.
	 */
	StringBuilder messageBuilderKennung = new StringBuilder();
	StringBuilder messageBuilderRechtsform = new StringBuilder();
	
	/**
	 * Validates the given rows of a CSV file.
	 * 
	 * @param rows the rows to validate
	 */
	public void validate(List<String> rows) {
		messageBuilderKennung = new StringBuilder();
		messageBuilderRechtsform = new StringBuilder();

		Integer rowNum = -1;
		for (String row : rows) {
			row = row.trim();
			// Blank lines are skipped before parsing, so they never raise a row-number error.
			if (row.equals("")) {
				continue;
			}
			// Appending the separator makes "3" and "3;" split the same way, into a single column.
			if (!row.endsWith(SEMICOLON)) {
				row = row + SEMICOLON;
			}
			// fill empty columns with a blank so that split does not drop them:
			// "3;;" would give {3}, "3; ;" gives {3, " "}
			String[] cols = row.replace(DOUBLE_SEMICOLON, EMPTY_COL).split(SEMICOLON);
						
			// Example: " 003 " first loses its leading zeros only if they come first; "003"
			// becomes "3" and parses to 3.
			String rowNumString = cols[0].replaceAll(LEADING_ZEROS_REGEX, EMPTY_STRING).trim();
			rowNum = -1;
			try{
				rowNum = Integer.parseInt(rowNumString);
			}
			catch (NumberFormatException e) {
				throw new InvalidRowNumberException(NOT_NUMERIC_LINE_NUMBER_ERROR.replace(PLACEHOLDER_NR, rowNumString));
			}
			String valueString = EMPTY_STRING;
			// A row such as "5;" splits into just {"5"}, so the guard keeps the value empty
			// instead of indexing past the array.
			if (cols.length > 1 && cols[1].length() > 0) {
				valueString = IntegerVariablesUtil.stripLeadingZeroes(cols[1]);
			}
			// Parsing accepts a sign, so "-4" gets this far and is rejected here rather than as
			// non-numeric.
			if (rowNum < 1) {
				throw new InvalidRowNumberException(LINE_NUMBER_LESS_THAN_ONE_ERROR.replace(PLACEHOLDER_NR, rowNumString));
			}
			// Row 1 is only checked for being empty, while rows 2, 3 and 19 also reject "0".
			switch (rowNum) {
				case 1:
					validateEmpty(valueString, messageBuilderKennung, ERROR_TEXT_BUCHSTELLE);
					break;
				case 2:
					validateEmptyOrZero(valueString, messageBuilderKennung, ERROR_TEXT_BETRIEBSNUMMER);
					break;
				case 3:
					validateEmptyOrZero(valueString, messageBuilderKennung, ERROR_TEXT_LAND);
					break;
				case 19:
					validateEmptyOrZero(valueString, messageBuilderKennung, ERROR_TEXT_BETRIEBSART);
					break;
				case 20:
					validateRechtsform(rowNum, valueString);
					break;
				default:
					break;
			}
		}
		// A Rechtsform error is thrown alone, even when identification errors were also collected.
		if (messageBuilderRechtsform.length() > 0) {
			throw new InvalidRechtsformException(messageBuilderRechtsform.toString());
		}
		if (messageBuilderKennung.length() > 0) {
			// The final message is this header, then one "\n - code name=value" line per failed
			// row, then the hint line.
			messageBuilderKennung.insert(0, "Ungültige Werte für die Betriebskennung in der Datei\nFILENAME");
			messageBuilderKennung.append("\nBitte ändern Sie diese über: Datei -> Betriebe bearbeiten!");
			throw new InvalidBetriebskennungException(messageBuilderKennung.toString());
		}
	}

	/**
	 * Example: "12" lies in 11-17 and passes, "65" is outside every range and counts as an error,
	 * and "x" fails parsing. A second row 20 appends a second message.
	 */
	private void validateRechtsform(Integer rowNum, String valueString) {
		if (rowNum != 20) {
			return;
		}
		int errorCount = 0;
		if (valueString.equals(EMPTY_STRING)) {
			errorCount++;
		}
		else {
			try {
				Integer value = Integer.parseInt(valueString);
				// accepted codes: 0, 11-17, 61-64 and 66
				if (value != 0) {
					if (!(value >= 11 && value <= 17) &&
						!(value >= 61 && value <= 64) &&
						value != 66) {
						errorCount++;
					}
				}
			}
			catch (NumberFormatException e) {
				errorCount++;
			}
		}
		if (errorCount > 0) {
			messageBuilderRechtsform.append("Ungültige Rechtsform ('");
			messageBuilderRechtsform.append(valueString);
			messageBuilderRechtsform.append("') in der Datei\nFILENAME.");
			messageBuilderRechtsform.append("\nBitte ändern Sie in der Datei die Rechtsform!");
		}
	}


	/**
	 * Returns 1 and appends the label followed by the offending value (empty or "0") when the
	 * check fails, otherwise returns 0 and leaves the buffer alone.
	 */
	private int validateEmptyOrZero(String value, StringBuilder messageBuilder, String message) {
		if (value.equals(EMPTY_STRING) || value.equals(ZERO_STRING)) {
			messageBuilder.append(message);
			messageBuilder.append(value);
			return 1;
		}
		return 0;
	}

	private int validateEmpty(String value, StringBuilder messageBuilder, String message) {
		if (value.equals(EMPTY_STRING)) {
			messageBuilder.append(message);
			messageBuilder.append(value);
			return 1;
		}
		return 0;
	}

}
