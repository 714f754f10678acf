/*
 * Formats V00 print cells. The cell in row 1, column 2 becomes a three-digit Buchstelle with
 * leading zeros, and the cell in row 2, column 2 a six-digit Betriebsnummer, both through
 * FormatUtil. getInstance hands out one static renderer and rebinds it on each call.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.ui.util.FormatUtil;

import javax.swing.JLabel;
import javax.swing.table.TableModel;

/**
 * V00 (Betriebskennung): Buchstelle (Zeile 1) und Betriebsnummer (Zeile 2) normiert, sonst unveraendert.
 */
public class V00PrintTableCellRenderer extends PrintTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static PrintTableCellRenderer tableCellRenderer = null;

	public V00PrintTableCellRenderer(String formular, TableModel dataModel) {
		super(formular, dataModel);
	}

	public static PrintTableCellRenderer getInstance(String formular, TableModel dataModel) {
		if (tableCellRenderer == null) {
			tableCellRenderer = new V00PrintTableCellRenderer(formular, dataModel);
		} else {
			tableCellRenderer.set(formular, dataModel);
		}
		return tableCellRenderer;
	}

	@Override
	protected void formatValue(JLabel label, int column, int row, String stringValue) {
		// Both values are parsed as BigDecimal, so a value that is not numeric throws, and
		// intValue cuts off decimals, so "12,7" becomes 12.
		if (column == 2 && row == 1) {
			label.setText(FormatUtil.formatBuchstelle(stringValue));
		} else if (column == 2 && row == 2) {
			label.setText(FormatUtil.formatBetriebsNr(stringValue));
		} else {
			label.setText(stringValue);
		}
	}
}
