package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Formular;

import java.util.Set;
import java.util.TreeSet;

/**
 * Teilt die Formulare nach der Ausrichtung ihres Ausdrucks auf.
 */
public final class PrinterUtil {

	/** Hoechstzahl der Datenspalten im Hochformat. */
	private static final int MAX_SPALTEN_HOCHFORMAT = 5;

	private PrinterUtil() {
	}

	/**
	 * Ein Formular wird quer gedruckt, wenn es mehr als 5 Datenspalten hat.
	 */
	public static boolean isLandscape(Formular form, WinPlausiSession session) {
		// More than 5 columns means landscape: 5 columns print portrait, 6 print landscape.
		return form.getSpalten().size() > MAX_SPALTEN_HOCHFORMAT;
	}

	public static Set<Formular> getPortraitForms(Set<Formular> forms, WinPlausiSession session) {
		Set<Formular> result = new TreeSet<Formular>();
		for (Formular form : forms) {
			if (!isLandscape(form, session)) {
				result.add(form);
			}
		}
		return result;
	}

	public static Set<Formular> getLandscapeForms(Set<Formular> forms, WinPlausiSession session) {
		// Landscape is everything that is not portrait, so each form ends up in exactly one of the
		// two sets.
		Set<Formular> result = new TreeSet<Formular>(forms);
		result.removeAll(getPortraitForms(forms, session));
		return result;
	}
}
