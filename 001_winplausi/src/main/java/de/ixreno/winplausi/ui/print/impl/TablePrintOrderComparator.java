/*
 * Sorts print components by casting both to JTable and handing them to FormTableComparator. Any
 * other kind of JComponent throws ClassCastException.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.model.variable.FormTableComparator;

import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Ordnet die Drucktabellen nach der Formularnummer (siehe {@link FormTableComparator}).
 */
public class TablePrintOrderComparator implements Comparator<JComponent> {

	private final FormTableComparator formTableComparator = new FormTableComparator();

	@Override
	public int compare(JComponent o1, JComponent o2) {
		return formTableComparator.compare((JTable) o1, (JTable) o2);
	}
}
