/*
 * Renders cells of a CopyTableModel page table for printing, setting alignment, colours and text
 * from the row, column and the model's cell flags. Alignment runs before colouring, so colouring
 * can override row 0's alignment. Data cells of V00 and V99 keep their text except two V00 cells
 * replaced by enriched Buchstelle and Betriebsnummer values; other forms get "11,2" formatting.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.Logger;
import de.ixreno.winplausi.ui.util.FormatUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class PrintBackgroundColorCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * Captured at construction and restored at the start of each changeColors call so one cell's
	 * colour does not carry over to the next.
	 */
	private final Color originalBackgroundColor = getBackground();
	private static final Color nichtEditierbar = Color.LIGHT_GRAY;
	private Color fakultativ = null;
	private Color formula = null;
	private WinPlausiSession session;
	// wir holen uns die Referenz direkt
	private JTable mainTable;
	private CopyTableModel tableModel;
	private Formular formular;

	/**
	 * Constructor
	 */
	public PrintBackgroundColorCellRenderer(WinPlausiSession session, Formular formular, JTable table, TableModel dataModel) {
		this.session = session;
		mainTable = table;
		this.formular = formular;
		tableModel = (CopyTableModel) dataModel;
		fakultativ = new Color(153, 255, 255);
		formula = new Color(255, 255, 80);
	}
	Border border = BorderFactory.createLineBorder(Color.BLACK);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// DefaultTableCellRenderer returns itself, so c and this are the same label and the
		// setters below act on the returned component.
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		try {

			changeAlignments(row, column);

			changeColors(table, column, row, isSelected, c);

			if (row > 0 && (column > 1) && value != null) {
				manipulateValues(this, column, row, value);
			}

			// The border marks a configured table: the first rendered cell sets it, and later
			// cells skip this step.
			if (table.getBorder() == null) {
				configureTable(table);

				table.repaint();
			}
		} catch (Exception e) {
			// The component is still returned after a failure, so one bad cell does not stop
			// painting.
			e.printStackTrace();
		}
		return c;
	}
	private void changeColors(JTable table, int column, int row, boolean isSelected, Component c) {
		c.setBackground(originalBackgroundColor);
		if (column <= 1) {
			// Erste beiden Spalten schwarze Schrift
			Color c1 = Color.BLACK;
			setForeground(c1);
			c.setForeground(c1);
		} else {

			if (row < 1) {
				// Header cells past column 1 become left-aligned, overriding the centring set just
				// before.
				setHorizontalAlignment(SwingConstants.LEFT);
				Color c1 = Color.BLACK;
				setForeground(c1);
				c.setForeground(c1);
			} else {

				/** Prüfen auf nicht editierbare Zellen, mit eigener Farbe markieren */
				if (!tableModel.isCellEditable(row, column)) {
					// Precedence is non-editable gray, then yellow for formulas, then light blue
					// for optional cells; other data cells keep the original background, and all
					// data cells get blue text.
					c.setBackground(nichtEditierbar);
				} else if (tableModel.hasCellFormula(row, column)) {
					// Gelber Hintergrund für Formel
					c.setBackground(formula);
				} else if (tableModel.isCellFakultativ(row, column)) {
					// Hellblauer Hintergrund für fakultative Zellen
					c.setBackground(fakultativ);
				}
				Color c1 = Color.BLUE;

				setForeground(c1);
				c.setForeground(c1);
			}
		}
	}
	@Override
	public void paint(Graphics g) {
		// After the label contents, black lines are drawn at the bottom and right edge
		// coordinates, giving each cell its own rule.
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(Color.BLACK);
		int x = this.getSize().width;
		int y = this.getSize().height;
		g2.drawLine(0, y, x, y);
		g2.drawLine(x, 0, x, y);

	}
	private void configureTable(JTable table) {
		table.setBorder(border);
		table.setShowGrid(true);
		table.setShowVerticalLines(true);
		table.setShowHorizontalLines(true);
		table.setColumnSelectionAllowed(false);

	}
	private void changeAlignments(int row, int column) {
		if (row == 0) {
			setVerticalAlignment(SwingConstants.TOP);
			setHorizontalAlignment(SwingConstants.CENTER);
		} else {
			if (column <= 1) {
				setHorizontalAlignment(SwingConstants.LEFT);
			} else {
				// Alles hinter der Beschriftung rechtsbündig machen
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		}
	}
	private void manipulateValues(JLabel label, int column, int row, Object value) {

		// Without both a session and a Formular nothing is rewritten; failures are only logged and
		// leave the superclass text.
		if (session != null && formular != null) {
		
			if ("V00".equals(formular.getName()) || "V99".equals(formular.getName())) {
				try {
					manipulateV00Values(label, column, row, value);
				} catch (Exception e) {
					Logger.debug("Exception=" + e.getMessage());
				}
			} else if (value instanceof String && ((String) value).trim().length() > 0 && !"V99".equalsIgnoreCase(formular.getName())) {
				try {
					label.setText(formatValueDots((String) value, "11,2"));
				} catch (ArrayIndexOutOfBoundsException e) {
					Logger.debug("Exception=" + e.getMessage());
				}
			}
		}
	}
	/**
	 * Formatiert den Wert über {@link FormatUtil#formatValueDots(String, String)}.
	 * 
	 * @param value
	 *            Wert String (aus Session oder Eingabe)
	 * @param format
	 *            Format, z.B. "11,2"
	 * @return der formatierte Wert
	 */
	private String formatValueDots(String value, String format) {
		return FormatUtil.formatValueDots(value, format);
	}
	private void manipulateV00Values(JLabel label, int column, int row, Object value) {
		// Buchstelle anpassen
		String result = (String) value;

		// The Buchstelle cell keeps the text before the first comma, e.g. "1200,00" becomes
		// "1200"; stripTrailingZeros yields 1.2E+3, but toPlainString restores "1200" before
		// parsing.
		if (column == 2 && row == 1 && "V00".equals(formular.getName())
				&& !((String) mainTable.getValueAt(row, column)).isEmpty()) {
			// BuchstelleZelle, das ist unsere 'Buchstelle' (aus dem System)
			if (result.indexOf(',') > -1) {
				result = result.substring(0, result.indexOf(','));
			}
			enrichAndAddBuchstelle(new BigDecimal(result.trim().replace(',', '.')).stripTrailingZeros().toPlainString()
					.replace('.', ','));
		} else if (column == 2 && row == 2 && "V00".equals(formular.getName())
				&& !((String) mainTable.getValueAt(row, column)).isEmpty()) {
			if (result.indexOf(',') > -1) {
				result = result.substring(0, result.indexOf(','));
			}
			// Same steps without stripping zeros, e.g. "0042,5" becomes 42; values outside int
			// range throw, which manipulateValues logs.
			enrichAndAddBetriebsNr(new BigDecimal(result.trim().replace(',', '.')).toPlainString().replace('.', ','));
		} else if (value instanceof String && ((String) value).trim().length() > 0) {
			label.setText((String) value);
		}

	}
	private void enrichAndAddBuchstelle(String value) {
		// setValue replaces the label text with the value's string form, or empty text for null.
		setValue(DataUtil.enrichBuchstelle(Integer.parseInt(value)));
	}
	private void enrichAndAddBetriebsNr(String value) {

		setValue(DataUtil.enrichBetriebsNummer(Integer.parseInt(value)));
	}
}
