/*
 * Base renderer for printed form tables. Row 0 is styled as a heading and columns 0 and 1 as
 * left-aligned text. Other cells are right-aligned in blue, with a background chosen from the
 * model's cell state. Subclasses add value-specific formatting through formatValue. The model must
 * be a CopyTableModel, otherwise set throws ClassCastException.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.model.WinPlausiSession;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public abstract class PrintTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	
	protected static final Color SELECTED_FOREGROUND = Color.BLACK;
	protected static final Color NUMBERCELL_FOREGROUND = Color.BLUE;
	protected static final Color NOT_EDITABLE_BACKGROUND = Color.LIGHT_GRAY;
	protected static final Color FORMULA = new Color(255, 255, 80);
	protected static final Color FAKULTATIV = Color.CYAN;
	protected static final Color ROWNUMBER_FOREGROUND = Color.BLACK;

	/**
	 * Captured at construction and used to restore the default background, because the same label
	 * instance renders every cell.
	 */
	private final Color originalBackgroundColor = getBackground();
	/**
	 * Static, so one session is shared by every renderer instance.
	 */
	protected static WinPlausiSession session;
	private CopyTableModel tableModel;
	protected String formular;

	PrintTableCellRenderer(String formular, TableModel tableModel) {
		set(formular, tableModel);
	}

	protected void set(String formular, TableModel tableModel) {
		this.formular = formular;
		this.tableModel = (CopyTableModel) tableModel;
	}
	
	Border border = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK);
	
	int counter = 0;
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// DefaultTableCellRenderer returns itself, so colours and alignment carry over from the
		// previous cell unless each branch sets them again.
		JLabel c = (JLabel) super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		try {
			if (row < 1) {
				formatHeaderColumn(c);
			} else if (column < 2) {
				formatTextColumn(c);
			} else {
				formatValueColumns(table, column, row, isSelected, c);

				// A null or non-String value throws here, and the catch below leaves the cell with
				// only its column formatting.
				String stringValue = (String) value;
				if (stringValue.trim().length() > 0) {
					// Empty or blank values skip subclass formatting.
					formatValue(this, column, row, stringValue);
				}
			}

		}
		 catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	protected void formatHeaderColumn(JLabel c) {
		setVerticalAlignment(TOP);
		setHorizontalAlignment(LEFT);
		c.setBackground(originalBackgroundColor);
		c.setForeground(ROWNUMBER_FOREGROUND);
	}

	protected void formatTextColumn(JLabel c) {
		setHorizontalAlignment(LEFT);
		setBackground(originalBackgroundColor);
		setForeground(ROWNUMBER_FOREGROUND);
	}

	protected void formatValueColumns(JTable table, int column, int row,
			boolean isSelected, JLabel c) {
		setHorizontalAlignment(RIGHT);
		setForeground(NUMBERCELL_FOREGROUND);
		// The first matching case wins, e.g. a non-editable cell that also has a formula is shown
		// grey, not yellow.
		if (!tableModel.isCellEditable(row, column)) {
			c.setBackground(NOT_EDITABLE_BACKGROUND);
		} else if (isSelected) {
			setForeground(SELECTED_FOREGROUND);
		} else if (tableModel.hasCellFormula(row, column)) {
			c.setBackground(FORMULA);
		} else if (tableModel.isCellFakultativ(row, column)) {
			c.setBackground(FAKULTATIV);
		} else {
			c.setBackground(originalBackgroundColor);
		}
	}

	protected abstract void formatValue(JLabel label, int column, int row, String stringValue);


}
