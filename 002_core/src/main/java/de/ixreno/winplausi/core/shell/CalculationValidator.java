package de.ixreno.winplausi.core.shell;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;

import java.util.List;

/**
 * Dieser Validator kann verwendet werden, um alle Werte zu kontrollieren, welche benötigt werden, um
 * alle Formeln mindestens einmal auszuführen.
 * 
 * 
 * 
 */
public final class CalculationValidator {

	private CalculationValidator() {
		// final class
	}

	/**
	 * Es wird geprüft, ob keine der angegebenen Variablen im Betrieb gefüllt ist.
	 *
	 * @param pBetrieb
	 *            betrieb
	 * @param pVariableNames
	 *            variable names
	 * @return <code>true</code> ist keine einzige Variable gefüllt, ansonsten <code>false</code>
	 */
	public static boolean checkAllValuesAreNull(final Betrieb pBetrieb, final List<String> pVariableNames) {

		// An empty name list yields true, since no field can be found filled.
		boolean lAllValuesAreNull = true;
		for (String lVariablenName : pVariableNames) {
			// Any non-null field counts as filled, and the loop stops at the first one.
			if (pBetrieb.getBetriebsdatenManager().getField(lVariablenName) != null) {
				lAllValuesAreNull = false;
				break;
			}
		}
		return lAllValuesAreNull;

	}
}
