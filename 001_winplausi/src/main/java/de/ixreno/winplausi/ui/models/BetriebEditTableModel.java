/*
 * Hands the shared Betrieb table model a fixed count of three columns and the edit-window titles
 * for both session kinds.
 */
package de.ixreno.winplausi.ui.models;

import de.ixreno.winplausi.core.constants.WinPlausiConstants.Ui;

/**
 * Tabellenmodell des Fensters "Betriebe bearbeiten" (3 Spalten).
 */
public class BetriebEditTableModel extends BetriebTableModel {

	private static final long serialVersionUID = 6702180334125893417L;

	public BetriebEditTableModel() {
		super(3, Ui.FIRM_EDIT_COL_TITLES_LDW, Ui.FIRM_EDIT_COL_TITLES_FSN);
	}

}
