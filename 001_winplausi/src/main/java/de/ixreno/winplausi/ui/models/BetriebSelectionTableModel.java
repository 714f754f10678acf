package de.ixreno.winplausi.ui.models;

import de.ixreno.winplausi.core.constants.WinPlausiConstants.Ui;

/**
 * Tabellenmodell des Fensters "Betrieb wählen" (7 Spalten).
 */
public class BetriebSelectionTableModel extends BetriebTableModel {

	private static final long serialVersionUID = -4121635318470265218L;

	/**
	 * The seven titles given here match the column count of seven.
	 */
	public BetriebSelectionTableModel() {
		// die Spalten, die das Fenster fuellt (FIRM_SELECTION_COL_TITLES_LDW nennt dazu Betriebsart und Bewirtschaftungsform)
		super(7, new String[] {Ui.COL_TITLE_BUCHSTELLE, Ui.COL_TITLE_BETRIEBSNUMMER, Ui.COL_TITLE_LAND, Ui.COL_TITLE_LAST_CHECK,
				Ui.COL_TITLE_FKZ, Ui.COL_TITLE_ERROR_LEVEL_3, Ui.COL_TITLE_ERROR_LEVEL_1}, Ui.FIRM_SELECTION_COL_TITLES_FSN);
	}

}
