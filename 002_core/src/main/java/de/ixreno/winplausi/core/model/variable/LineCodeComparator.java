/*
 * Gives a Comparator for Zeile that looks only at each row's first variable, so later variables
 * never affect the order.
 */
package de.ixreno.winplausi.core.model.variable;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Zeilen werden nach dem Zahlenpräfix des Namens ihrer ersten Variable sortiert
 *
 */
public class LineCodeComparator implements Comparator<Zeile> {
	
	@Override
	public int compare(final Zeile z1, final Zeile z2) {
		Iterator<Variable> varIterZ1 = z1.getVariablen().iterator();
		Iterator<Variable> varIterZ2 = z2.getVariablen().iterator();
		// If either row has no variables the result is 0, so an empty row counts as equal to any
		// other row.
		if (varIterZ1.hasNext() && varIterZ2.hasNext()) {
			String varCode1 = varIterZ1.next().getName();
			String varCode2 = varIterZ2.next().getName();

			// For "0123s05" the text before the first s is "0123", giving 123. indexOf looks only
			// for a lower-case s, so a name without one makes substring throw.
			Integer varCodeStripped1 = Integer.valueOf(varCode1.substring(0, varCode1.indexOf('s')));
			Integer varCodeStripped2 = Integer.valueOf(varCode2.substring(0, varCode2.indexOf('s')));

			if (varCodeStripped1.compareTo(varCodeStripped2) > 0) {
				return 1;
			} else if (varCodeStripped1.compareTo(varCodeStripped2) == 0) {
				return 0;
			} else if (varCodeStripped1.compareTo(varCodeStripped2) < 0) {
				return -1;
			}
		}
		return 0;
	}
}
