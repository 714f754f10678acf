package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.model.WinPlausiSession;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Die Aufgabe dieser Klasse ist die Formatierung der Werte in der Haupttabelle der Eingabedaten
 * an das jeweils ausgewählte Formular anzupassen.
 */
public class MainTableCellRendererFactory extends DefaultTableCellRenderer 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Chooses the renderer by the selected form name. "V00" and "V99" have their own renderer; any
	 * other name, including null, gets the default one. The session itself must not be null.
	 */
	public static MainTableCellRenderer getInstance (WinPlausiSession session, JTable maintable, JTable rowTable)
	{
		if ("V00".equals(session.getSelectedFormName()))
		{
			return V00TableCellRenderer.getInstance(session, maintable, rowTable);
		}
		else if ("V99".equals(session.getSelectedFormName()))
		{
			return V99TableCellRenderer.getInstance(session, maintable, rowTable);
		}
		else 
		{
			return DefaultMainTableCellRenderer.getInstance(session, maintable, rowTable);
		}
	}
}
