package de.ixreno.winplausi.ui.util;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Spaltenueberschrift;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.IntegerVariablesUtil;
import de.ixreno.winplausi.ui.models.PrintTableModel;

import java.math.BigDecimal;
import java.util.Set;

/**
 * Befuellt das Tabellenmodell des Ausdrucks.
 */
public final class TableModelUtil {

	private TableModelUtil() {
	}

	/**
	 * Die erste Datenspalte von V00 (Buchstelle, Betriebsnummer, Land, ...) bleibt unformatiert.
	 */
	public static boolean unformatiertV00(Formular form, int col) {
		// Column 0 is the line code and column 1 the description, so 2 is the first value column.
		return "V00".equals(form.getName()) && col == 2;
	}

	/**
	 * Zeile 0: Spaltenueberschriften; je Zeile des Formulars: Spalte 0 Zeilencode,
	 * Spalte 1 Beschreibung, ab Spalte 2 die Werte des gewaehlten Betriebs ("" ohne Wert)
	 * mit den Eigenschaften Formel und fakultativ.
	 */
	public static void fillTableModel(WinPlausiSession session, PrintTableModel model, Set<Zeile> lines,
			Formular form, int headingsLength) {
		// headingsLength is the index of the last column, so the bound is inclusive.
		for (int col = 0; col <= headingsLength; col++) {
			model.setValueAt(model.getColumnName(col), 0, col);
		}
		// Form lines start in row 1, below the header row.
		int row = 1;
		for (Zeile zeile : lines) {
			model.setValueAt(zeile.getName(), row, 0);
			model.setValueAt(zeile, row, 1);
			for (int col = 2; col <= headingsLength; col++) {
				// Value columns start at 2, so table column col shows form column col - 2.
				Spaltenueberschrift spalte = form.getSpalten().get(col - 2);
				String value = "";
				// Formula and fakultativ flags are set only where a variable belongs to this
				// column. If several match, the last one wins.
				for (Variable variable : zeile.getVariablen()) {
					if (variable.getColumn() == spalte.getNummer()) {
						model.setCellFormula(variable.hasFormel(), row, col);
						model.setCellFakultativ(variable.isFakultativ(), row, col);
						BigDecimal wert = session.getSelectedBetrieb().getValue(variable.getName());
						// A Betrieb without a value leaves "". Integer variables are formatted
						// without decimals by IntegerVariablesUtil.
						if (wert != null) {
							value = IntegerVariablesUtil.isInteger(variable) ? IntegerVariablesUtil.getStringFrom(wert)
									: DataUtil.getStringFrom(wert);
						}
					}
				}
				model.setValueAt(value, row, col);
			}
			row++;
		}
	}
}
