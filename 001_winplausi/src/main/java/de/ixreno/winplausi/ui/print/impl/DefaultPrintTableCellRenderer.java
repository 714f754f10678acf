/*
 * Renders print-table cells as numbers in German format with thousands dots and at least two
 * decimals, through one renderer instance shared by all callers.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.ui.util.FormatUtil;

import javax.swing.JLabel;
import javax.swing.table.TableModel;

/**
 * Zahlen mit Tausenderpunkten im Format des Ausdrucks (wie PrintBackgroundColorCellRenderer).
 */
public class DefaultPrintTableCellRenderer extends PrintTableCellRenderer {

	private static final long serialVersionUID = 1L;
	/**
	 * formatValueDots only reads the part after the comma, which sets a minimum of two decimals.
	 */
	private static final String FORMAT = "11,2";
	private static PrintTableCellRenderer tableCellRenderer = null;

	public DefaultPrintTableCellRenderer(String formular, TableModel dataModel) {
		super(formular, dataModel);
	}

	/**
	 * The static instance is reused: later calls retarget it with set() instead of creating a new
	 * one, so a renderer obtained earlier now points to the latest form and model.
	 */
	public static PrintTableCellRenderer getInstance(String formular, TableModel dataModel) {
		if (tableCellRenderer == null) {
			tableCellRenderer = new DefaultPrintTableCellRenderer(formular, dataModel);
		} else {
			tableCellRenderer.set(formular, dataModel);
		}
		return tableCellRenderer;
	}

	@Override
	protected void formatValue(JLabel label, int column, int row, String stringValue) {
		// A cell value that is not numeric makes the BigDecimal parse throw NumberFormatException.
		label.setText(FormatUtil.formatValueDots(stringValue, FORMAT));
	}
}
