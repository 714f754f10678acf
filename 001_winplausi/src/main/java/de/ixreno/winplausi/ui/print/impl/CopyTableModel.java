/*
 * Captures a PrintTableModel's cell values and its editable, formula and optional flags into
 * parallel arrays, so that printing works from a fixed snapshot. The snapshot can be cut into page
 * models, and each page repeats row 0 above a slice of rows. Values can still change through
 * setValueAt, but the flag arrays are only read after construction.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.ui.models.PrintTableModel;

import javax.swing.table.AbstractTableModel;

/**
 * Momentaufnahme einer Drucktabelle: Werte und Zelleigenschaften (editierbar,
 * Formel, fakultativ) eines Formulars; Zeile 0 ist die Kopfzeile.
 */
public class CopyTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 4417305869221270915L;

	private final Formular formular;
	private final Object[][] values;
	private final boolean[][] editable;
	private final boolean[][] formula;
	private final boolean[][] fakultativ;

	/**
	 * Allocates four arrays of the same shape; every flag starts as false.
	 */
	private CopyTableModel(Formular formular, int rows, int cols) {
		this.formular = formular;
		values = new Object[rows][cols];
		editable = new boolean[rows][cols];
		formula = new boolean[rows][cols];
		fakultativ = new boolean[rows][cols];
	}

	/** Kopie des ganzen Druckmodells. */
	public CopyTableModel(Formular formular, PrintTableModel source) {
		this(formular, source.getRowCount(), source.getColumnCount());
		for (int row = 0; row < values.length; row++) {
			for (int col = 0; col < values[row].length; col++) {
				values[row][col] = source.getValueAt(row, col);
				editable[row][col] = source.isCellEditable(row, col);
				formula[row][col] = source.hasCellFormula(row, col);
				fakultativ[row][col] = source.isCellFakultativ(row, col);
			}
		}
	}

	/** Eine Seite: die Kopfzeile und die Zeilen <code>from</code> bis <code>to</code> (hoechstens bis zur letzten). */
	public CopyTableModel(CopyTableModel source, int from, int to) {
		// The row count is the slice length plus one for the header. With from=1, to=30 and 50
		// source rows it is 30-1+2 = 31. With to=100, to is clamped to 49, which gives 50 rows.
		// from must be at least 1, or the header row is copied twice.
		this(source.formular, Math.min(to, source.getRowCount() - 1) - from + 2, source.getColumnCount());
		for (int row = 0; row < values.length; row++) {
			// Page row 0 is the header; page row r is source row from + r - 1.
			int sourceRow = row == 0 ? 0 : from + row - 1;
			// Each row array is cloned, so editing a page does not change the full snapshot; the
			// cell objects themselves are shared.
			values[row] = source.values[sourceRow].clone();
			editable[row] = source.editable[sourceRow].clone();
			formula[row] = source.formula[sourceRow].clone();
			fakultativ[row] = source.fakultativ[sourceRow].clone();
		}
	}

	public Formular getFormular() {
		return formular;
	}

	@Override
	public int getRowCount() {
		return values.length;
	}

	@Override
	public int getColumnCount() {
		// Takes the width from row 0, so a model with no rows throws here.
		return values[0].length;
	}

	@Override
	public Object getValueAt(int row, int col) {
		return values[row][col];
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		values[row][col] = value;
		fireTableCellUpdated(row, col);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return editable[row][col];
	}

	public boolean hasCellFormula(int row, int col) {
		return formula[row][col];
	}

	public boolean isCellFakultativ(int row, int col) {
		return fakultativ[row][col];
	}
}
