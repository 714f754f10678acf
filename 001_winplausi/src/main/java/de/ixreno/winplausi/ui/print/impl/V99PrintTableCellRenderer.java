/*
 * Renders V99 print cells with their text unchanged. getInstance creates one static renderer on
 * the first call and afterwards only rebinds it to the given form and model through set.
 */
package de.ixreno.winplausi.ui.print.impl;

import javax.swing.JLabel;
import javax.swing.table.TableModel;

/**
 * V99 (Fehlerabschaltung): Werte unveraendert.
 */
public class V99PrintTableCellRenderer extends PrintTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static PrintTableCellRenderer tableCellRenderer = null;

	public V99PrintTableCellRenderer(String formular, TableModel dataModel) {
		super(formular, dataModel);
	}

	public static PrintTableCellRenderer getInstance(String formular, TableModel dataModel) {
		if (tableCellRenderer == null) {
			tableCellRenderer = new V99PrintTableCellRenderer(formular, dataModel);
		} else {
			tableCellRenderer.set(formular, dataModel);
		}
		return tableCellRenderer;
	}

	@Override
	protected void formatValue(JLabel label, int column, int row, String stringValue) {
		// Applies no number formatting, unlike the default print renderer.
		label.setText(stringValue);
	}
}
