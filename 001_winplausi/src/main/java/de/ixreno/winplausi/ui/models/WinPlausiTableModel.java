/*
 * Table model base that adds an abstract setTableData taking the table's data as a two-dimensional
 * array; UndoManagerTableModel.install casts to this type.
 */
package de.ixreno.winplausi.ui.models;

import javax.swing.table.AbstractTableModel;

public abstract class WinPlausiTableModel  extends AbstractTableModel {
	private static final long serialVersionUID = -6171220644922631543L;
	
	public abstract void setTableData(Object[][] data);

}
