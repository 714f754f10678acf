/*
 * Collects the error results of one plausibility check for a Betrieb key and derives a single
 * plausibility code from them. Callers add errors and then call evaluateCode. That method counts
 * errors per level, including the disabled ones, and retrieveCode maps those counts to a
 * PlausibilityResultUtils PK constant. Until evaluateCode runs, the code stays 0. The
 * disableErrors flag fixed at construction decides whether disabled deactivable errors are
 * excluded from the counts.
 */
package de.ixreno.winplausi.core.shell;

import de.ixreno.winplausi.core.ErrorResult;
import de.ixreno.winplausi.core.PlausibilityResult;
import de.ixreno.winplausi.core.PlausibilityResultUtils;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Das Ergebnis einer Plausibilitätsprüfung.
 * 
 * 
 */
public class PlausibilityResultImpl implements PlausibilityResult {

	/**
	 * Divides milliseconds down to seconds.
	 */
	private static final int THOUSAND = 1000;

	/** Betriebsschlüssel. */
	private final BetriebsSchluessel schluessel;
	/** Zeitstempel. */
	private final long time;

	/** Fehliste. */
	private final List<ErrorResult> errors;

	/** Steuerung, ob Fehler abgeschaltet werden dürfen. */
	private final boolean disableErrors;

	/** Initialer Code. */
	private int code = 0;

	/**
	 * Konstruktor für den Init von {@link PlausibilityResultImpl}.
	 *
	 * @param pBetriebsSchluessel
	 *            Betriebsschlüssel
	 * @param pDisableErrors
	 *            Schalter, ob Fehler abgeschaltet werden dürfen
	 */
	public PlausibilityResultImpl(final BetriebsSchluessel pBetriebsSchluessel, final boolean pDisableErrors) {
		schluessel = pBetriebsSchluessel;
		// The timestamp is taken at construction in whole epoch seconds, truncated.
		time = (new Date().getTime()) / THOUSAND;
		errors = new ArrayList<ErrorResult>();
		disableErrors = pDisableErrors;
	}

	@Override
	public BetriebsSchluessel getBetriebsSchluessel() {
		return schluessel;
	}

	@Override
	public int getPlausibilityCode() {
		return code;
	}

	@Override
	public long getPlausibilityDateTime() {
		return time;
	}

	@Override
	public List<ErrorResult> getErrors() {
		// This returns the live list, and adding errors does not update the code until
		// evaluateCode runs again.
		return errors;
	}

	/**
	 * Fügt der Fehlerliste einen neuen Fehler hinzu.
	 * 
	 * @param pErrorResult
	 *            Fehlerresultat
	 */
	public void addError(final ErrorResult pErrorResult) {
		errors.add(pErrorResult);
	}

	/**
	 * Evaluiert für das aktuelle Fehlerergebnis den Fehlercode für die Plausibilitätsprüfung.
	 */
	public void evaluateCode() {

		int lMinorCount = 0;
		int lMajorCount = 0;
		int lMajorDeactivableCount = 0;
		int lMajorDeactivableDisabledCount = 0;
		int lMinorDeactivableDisabledCount = 0;

		for (ErrorResult lErrorResult : errors) {

			// An error with a null level makes this enum switch throw NullPointerException. Levels
			// other than these three are not counted.
			switch (lErrorResult.getErrorLevel()) {

			case MAJOR:
				lMajorCount++;
				break;

			case MAJOR_DEACTIVABLE:
				lMajorDeactivableCount++;
				lMajorDeactivableDisabledCount = lMajorDeactivableDisabledCount + countDisabled(lErrorResult.isDisabled());
				break;

			case MINOR:
				lMinorCount++;
				// This counter tallies disabled MINOR errors; setDisable only marks MINOR and
				// MAJOR_DEACTIVABLE errors as disabled.
				lMinorDeactivableDisabledCount = lMinorDeactivableDisabledCount + countDisabled(lErrorResult.isDisabled());
				break;

			default:
				break;
			}
		}
		retrieveCode(lMajorCount, lMajorDeactivableCount, lMinorCount, lMajorDeactivableDisabledCount, lMinorDeactivableDisabledCount);
	}

	/**
	 * Turns a disabled flag into 1 or 0 for the sums.
	 */
	int countDisabled(final boolean pDisabled) {
		return pDisabled ? 1 : 0;
	}

	private void retrieveCode(final int pMajorCount, final int pMajorDeactivableCount, final int pMinorCount, final int pMajorDeactivableDisabledCount,
			final int pMinorDeactivableDisabledCount) {
		// The code starts at PK1 and each check can only overwrite it. Because every later check
		// runs only while the code is still PK1, the first category that finds errors decides the
		// result.
		code = PlausibilityResultUtils.PK1;

		// Wenn das Abschalten von Fehlern aktiv ist.
		if (disableErrors) {
			checkMajor(pMajorCount);
			if (code == PlausibilityResultUtils.PK1) {
				// Deactivable majors that are still active are judged like majors. If none remain
				// but some were disabled, the result becomes PK3.
				checkMajorDeactivable(pMajorDeactivableCount, pMajorDeactivableDisabledCount);
			}

			if (code == PlausibilityResultUtils.PK1) {
				// Only minors that were not disabled count here.
				checkMinor(pMinorCount - pMinorDeactivableDisabledCount);
			}

			if (code == PlausibilityResultUtils.PK1) {
				// When only disabled minors are left, the result is PK2.
				checkMinorDeactivable(pMinorDeactivableDisabledCount);
			}

		} else {

			// Without disabling, deactivable majors count as plain majors and all disabled flags
			// are ignored.
			checkMajor(pMajorCount + pMajorDeactivableCount);
			if (code == PlausibilityResultUtils.PK1) {
				checkMinor(pMinorCount);
			}
		}

	}

	/**
	 * A count above ERROR_MAX gives PK9, a count above ERROR_MIN up to ERROR_MAX gives PK8, and a
	 * count equal to ERROR_MIN gives PK7. A count below ERROR_MIN leaves the code unchanged.
	 */
	private void checkMajor(final int pCount) {

		if (pCount > PlausibilityResultUtils.ERROR_MAX) {
			code = PlausibilityResultUtils.PK9;
		} else if (pCount > PlausibilityResultUtils.ERROR_MIN && pCount <= PlausibilityResultUtils.ERROR_MAX) {
			code = PlausibilityResultUtils.PK8;
		} else if (pCount == PlausibilityResultUtils.ERROR_MIN) {
			code = PlausibilityResultUtils.PK7;
		}
	}

	/**
	 * Uses the same bands as checkMajor, mapped to PK6, PK5 and PK4.
	 */
	private void checkMinor(final int pCount) {

		if (pCount > PlausibilityResultUtils.ERROR_MAX) {
			code = PlausibilityResultUtils.PK6;
		} else if (pCount > PlausibilityResultUtils.ERROR_MIN && pCount <= PlausibilityResultUtils.ERROR_MAX) {
			code = PlausibilityResultUtils.PK5;
		} else if (pCount == PlausibilityResultUtils.ERROR_MIN) {
			code = PlausibilityResultUtils.PK4;
		}
	}

	private void checkMajorDeactivable(final int pCountAll, final int pCountDisable) {

		checkMajor(pCountAll - pCountDisable);
		// PK3 applies only when no active deactivable major remains and the disabled count exceeds
		// ERROR_MIN.
		if (code == PlausibilityResultUtils.PK1 && pCountDisable > PlausibilityResultUtils.ERROR_MIN) {
			code = PlausibilityResultUtils.PK3;
		}
	}

	private void checkMinorDeactivable(final int pCount) {

		// Disabled minors above ERROR_MIN give PK2.
		if (pCount > PlausibilityResultUtils.ERROR_MIN) {
			code = PlausibilityResultUtils.PK2;
		}
	}
}
