/*
 * Orders Swing tables by the title string in row 0, column 1: first by the two-digit number after
 * the first 'V', then by the whole title.
 */
package de.ixreno.winplausi.core.model.variable;

import java.util.Comparator;

import javax.swing.JTable;

public class FormTableComparator implements Comparator<JTable> {

	private static final int THREE = 3;
	
	@Override
	public int compare(final JTable o1, final JTable o2) {
		String o1Title = (String) o1.getValueAt(0, 1);
		String o2Title = (String) o2.getValueAt(0, 1);

		if (o1Title.equals(o2Title)) {
			return 0;
		}

		// A title containing "V07" gives form id 7; a title without a V takes its first two
		// characters, and non-digits there make parseInt throw.
		String o1FormId = o1Title.substring(o1Title.indexOf('V') + 1, o1Title.indexOf('V') + THREE);
		String o2FormId = o2Title.substring(o2Title.indexOf('V') + 1, o2Title.indexOf('V') + THREE);

		if (Integer.parseInt(o1FormId) > Integer.parseInt(o2FormId)) {
			return 1;
		} else if (Integer.parseInt(o1FormId) < Integer.parseInt(o2FormId)) {
			return -1;
		} else {
			return o1Title.compareTo(o2Title);
		}
	}
}
