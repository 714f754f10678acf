package de.ixreno.winplausi.core.shell;

import de.ixreno.winplausi.core.ErrorLevel;
import de.ixreno.winplausi.core.ErrorResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Die Klasse repräsentiert ein Ergebnis für einen Plausibilitätsfehler.
 * 
 * 
 */
public class ErrorResultImpl implements ErrorResult {

	private static final String ERROR_DISABLED = "Fehler abgeschaltet";

	/** Fehlernummer. */
	private String number;
	/** Fehlerlevel. */
	private final ErrorLevel level;
	/** Fehlertext. */
	private String text;
	/** Assertion. */
	private String assertion;
	/** Assertion Values als Key/Value-Pair. */
	private final Map<String, Object> values;
	/** Status "disabled?". */
	private boolean disabled;
	/** Differenz. */
	private String differenceText;

	/**
	 * Der Konstruktor für ein Fehlerergebnis.
	 * 
	 * @param pErrorText
	 *            der Fehlertext
	 * @param pErrorLevel
	 *            das Fehlerlevel
	 */
	public ErrorResultImpl(final String pErrorText, final ErrorLevel pErrorLevel) {
		text = pErrorText;
		level = pErrorLevel;
		// Keeps assertion values in insertion order. A repeated key replaces the value but keeps
		// its original position.
		values = new LinkedHashMap<String, Object>();
		disabled = false;
	}

	/**
	 * Setzt die Fehlernummer.
	 * 
	 * @param pNumber
	 *            der Fehlercode
	 */
	public void setNumber(final String pNumber) {
		number = pNumber;
	}

	@Override
	public String getErrorNumber() {
		return number;
	}

	@Override
	public ErrorLevel getErrorLevel() {
		return level;
	}

	@Override
	public String getErrorText() {
		return text;
	}

	/**
	 * Setzt die Assertion.
	 * 
	 * @param pAssertion
	 *            Asseration
	 */
	public void setAssertion(final String pAssertion) {
		assertion = pAssertion;
	}

	@Override
	public String getAssertion() {
		return assertion;
	}

	@Override
	public Map<String, Object> getAssertionValues() {
		// Returns the live map, so callers see values added later.
		return values;
	}

	/**
	 * Das Assertion-Value-Key/Value-Paar wird dem Fehlerergebnis hinzugefügt.
	 * 
	 * @param pKey
	 *            key
	 * @param pValue
	 *            value
	 */
	public void addAssertionValue(final String pKey, final Object pValue) {
		values.put(pKey, pValue);
	}

	/**
	 * Gibt <code>true</code> zurück, wenn der Fehler bereits innerhalb der Formel abgeschaltet wurde.
	 * 
	 * @return <code>true</code> wenn der Fehler innerhalb der Formel als abgeschaltet gilt, <code>false</code> wenn nicht
	 */
	@Override
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Setzt den Status für "disabled" und ändert den Fehlertext entsprechend, sodass der User erkennt, dass es sich um einen innerhalb der Formel
	 * abgeschalteten Fehler handelt.
	 * 
	 * @param pDisabled
	 *            disabled
	 */
	public void setDisable(final boolean pDisabled) {
		// Only MINOR and MAJOR_DEACTIVABLE errors can be disabled. For any other level the flag
		// stays false even if true is passed.
		disabled = pDisabled && (ErrorLevel.MINOR.equals(level) || ErrorLevel.MAJOR_DEACTIVABLE.equals(level));
		if (disabled) {
			// The original text is overwritten. A later setDisable(false) clears the flag but does
			// not restore the text.
			text = ERROR_DISABLED;
		}
	}

	@Override
	public String getDifferenceText() {
		return differenceText;
	}

	/**
	 * Setzt den Differenztext.
	 * 
	 * @param pDifferenceText
	 *            Text für die Differenz
	 */
	public void setDifferenceText(final String pDifferenceText) {
		differenceText = pDifferenceText;
	}
}
