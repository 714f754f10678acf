package de.ixreno.winplausi.ui.models;

import de.ixreno.winplausi.core.constants.WinPlausiConstants.Ui;

/**
 * Tabellenmodell des Fensters "Betrieb wählen" (7 Spalten).
 */
public class BetriebSelectionTableModel extends BetriebTableModel {

	private static final long serialVersionUID = -4121635318470265218L;

	public BetriebSelectionTableModel() {
		super(7, Ui.FIRM_SELECTION_COL_TITLES_LDW, Ui.FIRM_SELECTION_COL_TITLES_FSN);
	}

}
