/*
 * Stores the rows in a replaceable Object[][] while the subclass fixes the column count.
 * setTableData swaps the whole array and notifies listeners; setValueAt writes a single cell and
 * fires an update for it. setSession must be called before any title is requested, because
 * getColumnName reads the session on every call.
 */
package de.ixreno.winplausi.ui.models;

import de.ixreno.winplausi.core.model.WinPlausiSession;

/**
 * Tabellenmodell fuer Betriebslisten mit fester Spaltenzahl; die Spaltentitel haengen davon ab,
 * ob eine FSN-Session vorliegt.
 */
public abstract class BetriebTableModel extends WinPlausiTableModel {

	private static final long serialVersionUID = 2960321187392616071L;

	private final int columnCount;
	private final String[] titles;
	private final String[] fsnTitles;
	/**
	 * Starts empty, so getRowCount returns 0 before any data is set.
	 */
	private Object[][] tableData = new Object[0][0];
	private WinPlausiSession session;

	protected BetriebTableModel(int columnCount, String[] titles, String[] fsnTitles) {
		this.columnCount = columnCount;
		this.titles = titles;
		this.fsnTitles = fsnTitles;
	}

	@Override
	public void setTableData(Object[][] data) {
		// The array is stored, not copied, so the caller and the table share cells. Each row needs
		// at least columnCount entries.
		this.tableData = data;
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return tableData.length;
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public String getColumnName(int col) {
		// A session that is still null throws NullPointerException here. The title array in use
		// needs an entry for every column index.
		return session.isFsnSession() ? fsnTitles[col] : titles[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		return tableData[row][col];
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		tableData[row][col] = value;
		fireTableCellUpdated(row, col);
	}

	public void setSession(WinPlausiSession session) {
		this.session = session;
	}

}
