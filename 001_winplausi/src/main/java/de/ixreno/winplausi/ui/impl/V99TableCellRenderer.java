/*
 * Swing cell renderer for one form's main table that shows each cell's string exactly as given.
 * Like the other form renderers, it keeps a single static instance that is built once and rebound
 * on later calls.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.model.WinPlausiSession;

import javax.swing.JLabel;
import javax.swing.JTable;

public class V99TableCellRenderer extends MainTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static MainTableCellRenderer tableCellRenderer = null;
	  
	/**
	 * The first call builds the renderer; each later call hands the new session and tables to the
	 * existing instance.
	 */
	public static MainTableCellRenderer getInstance(WinPlausiSession session, JTable maintable, JTable rowTable) {
		if (tableCellRenderer == null) {
			tableCellRenderer = new V99TableCellRenderer(session, maintable, rowTable);
		}
		else {
			tableCellRenderer.set(session, maintable, rowTable);
		}
		
		return tableCellRenderer;
	}
	
	  public V99TableCellRenderer(WinPlausiSession session, JTable maintable, JTable rowTable) {
		  super(session, maintable, rowTable);
	  }
	  
	  protected void formatValue(JLabel label, int col, int row,
	      String stringValue) {

	    // The value is written to the label passed in, with no formatting step.
	    label.setText(stringValue);
	  }
}
