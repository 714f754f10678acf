package de.ixreno.winplausi.ui.util;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Spaltenueberschrift;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.ui.components.PrintTable;
import de.ixreno.winplausi.ui.models.PrintTableModel;
import de.ixreno.winplausi.ui.print.impl.CopyTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Hilfsmethoden fuer die Tabellen der Oberflaeche.
 */
public final class TableHelper {

	/**
	 * Pixels added to each measured width in setTableSizes. For example, a header of 60 px and a
	 * widest cell of 72 px give a column of 80 px.
	 */
	private static final int CELL_MARGIN = 8;

	private TableHelper() {
	}

	/**
	 * Ueberschriften der Spalten der Haupttabelle: [0] gehoert zur Spalte der Zeilenbeschreibung
	 * (Titel des Formulars), ab [1] folgen die Spalten des Formulars.
	 */
	public static Spaltenueberschrift[] getMainTableColumnHeadersForForm(final Formular form) {
		// A null form yields an empty array, without even the description column.
		if (form == null) {
			return new Spaltenueberschrift[0];
		}
		List<Spaltenueberschrift> headers = new ArrayList<>();
		// Column 0 has no Spaltenueberschrift of its own, so this header takes its text from the
		// form.
		headers.add(new Spaltenueberschrift() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getBeschreibung() {
				return form.toString();
			}
		});
		headers.addAll(form.getSpalten());
		return headers.toArray(new Spaltenueberschrift[0]);
	}

	/**
	 * Zeilen des ausgewaehlten Formulars; leer, solange kein Formular oder kein Betrieb gewaehlt ist.
	 */
	public static Set<Zeile> getMainTableLines(WinPlausiSession session) {
		// Both a form and a Betrieb must be chosen. An empty set is returned instead of null so
		// callers can always iterate.
		if (session.getSelectedForm() == null || session.getSelectedBetrieb() == null) {
			return new LinkedHashSet<>();
		}
		return findRowsInForm(session.getSelectedForm(), session);
	}

	/**
	 * Zeilen des Formulars: ganzer Katalog oder Kurzkatalog je nach Einstellung.
	 */
	public static Set<Zeile> findRowsInForm(Formular form, WinPlausiSession session) {
		// LinkedHashSet keeps the catalogue order and drops duplicate rows.
		if (session.getSettings().isWholeCatalogue()) {
			return new LinkedHashSet<>(form.getZeilen());
		}
		// The copy is taken before the session's short catalogue is switched back below.
		Set<Zeile> rows = new LinkedHashSet<>(session.getCurrentRowsFromShortCatalogue(form));
		// der Kurzkatalog der Session gehoert wieder zum ausgewaehlten Formular
		session.retrieveRowsFromShortCatalogue(session.getSelectedForm());
		return rows;
	}

	/**
	 * Passt die Spaltenbreiten an Ueberschriften und Inhalte in der aktuellen Schrift an; die Hoehe des
	 * Tabellenkopfes ergibt sich aus den HTML-Ueberschriften: der Kopf misst nur Spalten mit eigenem Renderer
	 * und von denen mit dem Standard-Renderer nur die erste, bei mehrzeiligen Ueberschriften (countLinesHeader)
	 * bekommt daher jede Spalte den Renderer des Kopfes.
	 */
	public static void setTableSizes(int countLinesHeader, float fontsize, JTable table) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			if (countLinesHeader > 1) {
				column.setHeaderRenderer(table.getTableHeader().getDefaultRenderer());
			}
			// The start width is the header's width, measured with the header's default renderer.
			// Row -1 stands for the header.
			int width = table.getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col)
					.getPreferredSize().width;
			// Each cell is measured through prepareRenderer so its font and formatting match what
			// the table draws.
			for (int row = 0; row < table.getRowCount(); row++) {
				width = Math.max(width, table.prepareRenderer(table.getCellRenderer(row, col), row, col)
						.getPreferredSize().width);
			}
			column.setPreferredWidth(width + CELL_MARGIN);
		}
	}

	/**
	 * Anzahl der Textzeilen der hoechsten Spaltenueberschrift.
	 */
	public static int countLinesHeader(JTable table, String formName) {
		int lines = 1;
		for (int col = 0; col < table.getColumnCount(); col++) {
			// Header lines are separated by "<br />". For example, "a<br />b<br />c" counts as 3.
			// A header without a break counts as 1.
			lines = Math.max(lines, table.getColumnName(col).split("<br />").length);
		}
		return lines;
	}

	/**
	 * Zeilen fuer "Betriebe bearbeiten": Buchstelle (FSN: Waldbesitzart), Betriebsnummer, Land.
	 */
	public static String[][] getBetriebEditTableData(WinPlausiSession session, BetriebService betriebService) {
		List<String[]> data = new ArrayList<>();
		for (BetriebsSchluessel schluessel : betriebService.findAllSchluessel()) {
			// In an FSN session the first column shows the Waldbesitzart instead of the
			// Buchstelle.
			int buchstelle = session.isFsnSession() ? schluessel.getWaldBesitzArt() : schluessel.getBuchstelle();
			data.add(new String[] {DataUtil.enrichBuchstelle(buchstelle),
					DataUtil.enrichBetriebsNummer(schluessel.getBetriebsnummer()),
					Integer.toString(schluessel.getLand())});
		}
		// Each row has exactly three cells, always in the order Buchstelle, Betriebsnummer, Land.
		return data.toArray(new String[0][]);
	}

	/** Drucktabelle zum Druckmodell. */
	public static JTable createTableForPrint(PrintTableModel printModel) {
		JTable table = new PrintTable();
		table.setModel(printModel);
		return table;
	}

	/** Ersetzt das Modell der Drucktabelle durch eine Momentaufnahme ({@link CopyTableModel}) des Druckmodells. */
	public static JTable copyTableToPrintTable(Formular form, WinPlausiSession session, JTable table,
			PrintTableModel printModel) {
		// The given table is changed in place and returned.
		table.setModel(new CopyTableModel(form, printModel));
		return table;
	}

	/** Kopfzeile (Zeile 0) der Drucktabelle: "|" als Zeilenumbruch. */
	public static void formatTableHeader(JTable table) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			// Row 0 holds the headers, and each "|" becomes a line break. For example,
			// "Flaeche|ha" becomes "<html>Flaeche<br />ha</html>".
			String text = table.getValueAt(0, col).toString().replace("|", "<br />");
			// Text that already starts with "<html>" is not wrapped again, so calling this twice
			// leaves the headers unchanged.
			if (text.contains("<br />") && !text.startsWith("<html>")) {
				text = "<html>" + text + "</html>";
			}
			table.setValueAt(text, 0, col);
		}
	}

	/** Hoehe der Kopfzeile (Zeile 0) nach der Zahl ihrer Textzeilen, wie PageWrapper sie druckt. */
	public static int findHeaderHeight(JTable table) {
		int lines = 1;
		for (int col = 0; col < table.getColumnCount(); col++) {
			lines = Math.max(lines, table.getValueAt(0, col).toString().split("<br />").length);
		}
		// Each extra line adds one ROW_HEIGHT less 4 px. Three lines give 3 * ROW_HEIGHT - 8.
		return lines * WinPlausiConstants.Ui.ROW_HEIGHT - (lines - 1) * 4;
	}

	/** Uebernimmt die Spaltenbreiten von <code>source</code> in <code>target</code>. */
	public static void supplyColumnWidths(JTable source, JTable target) {
		// The loop runs over the source columns, so the target needs at least as many columns.
		for (int col = 0; col < source.getColumnCount(); col++) {
			setAllWidths(target.getColumnModel().getColumn(col),
					source.getColumnModel().getColumn(col).getPreferredWidth());
		}
	}

	/** Setzt minimale, maximale, bevorzugte und aktuelle Breite der Spalte. */
	public static void setAllWidths(TableColumn column, int width) {
		// Min and max are set first because the preferred width and the width are clamped to them.
		// Setting all four fixes the column at exactly this width.
		column.setMinWidth(width);
		column.setMaxWidth(width);
		column.setPreferredWidth(width);
		column.setWidth(width);
	}

	/**
	 * Setzt minimale, maximale und aktuelle Hoehe; die bevorzugte Groesse bleibt,
	 * da mit Renderer-Komponenten auch Spaltenbreiten gemessen werden.
	 */
	public static void setAllHeights(Component component, int height) {
		// Only heights change; the current minimum and maximum widths are kept.
		component.setMinimumSize(new Dimension(component.getMinimumSize().width, height));
		component.setMaximumSize(new Dimension(component.getMaximumSize().width, height));
		component.setSize(component.getWidth(), height);
	}
}
