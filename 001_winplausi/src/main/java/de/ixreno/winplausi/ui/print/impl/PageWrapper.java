/*
 * Splits a table whose model is a CopyTableModel into page-sized JTables and prints one per page
 * through the Printable contract. The constructor measures column widths on the source table, then
 * builds every page table up front, copying widths and row heights and giving each cell a
 * PrintBackgroundColorCellRenderer. print picks the page table for the requested index, lays it
 * out in a frame that is never shown, draws a one-line header built from the session's selected
 * Betrieb, and paints the table scaled and clipped below it.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.ui.components.PrintTable;
import de.ixreno.winplausi.ui.util.TableHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class PageWrapper implements Printable {
	
	private static final String PIPE = "\\|";

	/** Stichtag */
	private static final String	VAR_24S02	= "0024s02";
	/** Wirtschaftsjahr */
	private static final String	VAR_06S02	= "0006s02";
	
	private static final int FIVE = 5;
	private static final int THIRTY = 30;
	private static final float THIRTY_FLOAT = 30F;
	private static final int HEADER_LOC_Y = 25;
	/**
	 * print resets the shared scale to this value on every page, so a value passed to setScale
	 * beforehand is not used for drawing.
	 */
	private static final double DEFAULT_SCALE = 0.6;

	/**
	 * Holds the page most recently passed to print, or the source table before the first print;
	 * createHeader reads the Formular name from its cell at row 0, column 1.
	 */
	private JTable		table;
	private JTable 		originalTable;

	private CopyTableModel originalTableModel;

	/**
	 * The three-argument constructor leaves this null, so setTotalPages must be called before
	 * print, which unboxes it.
	 */
	private Integer		totalPages;

	private PageFormat	pf;

	/**
	 * @param totalPages the totalPages to set
	 */
	public void setTotalPages(Integer totalPages) {
		this.totalPages = totalPages;
	}

	public PageFormat getPf() {
		return pf;
	}

	public void setPf(PageFormat pf) {
		this.pf = pf;
	}

	/**
	 * Filled once by the constructor; its size is the page count from getPages and the bound
	 * checked in print.
	 */
	List<JTable> tables = new ArrayList<JTable>();
	
	/**
	 * Added to the displayed page number, e.g. pageIndex 0 with offset 3 prints "Seite 4".
	 */
	private int offset;
	
	
	public List<JTable> getTables() {
		return tables;
	}
	
	public int getPages() {
		return tables.size();
	}

	/**
	 * Widths are measured on the source table before it is split so every page table copies the
	 * final widths; the model cast throws unless the table uses a CopyTableModel.
	 */
	public PageWrapper(JTable table, WinPlausiSession session, PageFormat pageFormat, Integer totalPages) {
		setPf(pageFormat);
		
		this.session = session;

		this.originalTable = table;
		this.table = table;
		this.totalPages = totalPages;
		TableHelper.formatTableHeader(originalTable);
		originalTableModel = (CopyTableModel) originalTable.getModel();
		calcColumnWidths(originalTable);
		
		copyTableToPrintTable();
	}

	public PageWrapper(JTable table, WinPlausiSession session, PageFormat pageFormat) {
		setPf(pageFormat);
		
		this.session = session;
		this.originalTable = table;
		this.table = table;
		TableHelper.formatTableHeader(originalTable);
		originalTableModel = (CopyTableModel) originalTable.getModel();
		calcColumnWidths(originalTable);
		
		copyTableToPrintTable();
	}

	private void copyTableToPrintTable() {
		int rowsPerPage = 66;
		
		if (PrinterUtil.isLandscape(originalTableModel.getFormular(), session))
			rowsPerPage = 42;
		
		final Formular form = originalTableModel.getFormular();
		
		try {
			// Print Table seitenweise neu befüllen
			for (int from = 1; from < originalTable.getRowCount(); from += rowsPerPage) { 
				int to = from + rowsPerPage - 1;

				CopyTableModel localModel = new CopyTableModel(originalTableModel, from, to);
				
				JTable newTable = new PrintTable() {
					private static final long serialVersionUID = -8079050509713470246L;

					@Override
					public TableCellRenderer getCellRenderer(int row, int column) {
						// A new renderer is created for every cell lookup and bound to this page's
						// model, the source Formular and the wrapper's session.
						return new PrintBackgroundColorCellRenderer(PageWrapper.this.session, form, this, dataModel);
					}
				};
				
				newTable.setModel(localModel);
				// With no table header, print treats row 0 of each page table as the header row.
				newTable.setTableHeader(null);
				
				newTable.setFont(WinPlausiConstants.Ui.FONT_PRINT);
				newTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				newTable.setGridColor(Color.black);
				TableHelper.supplyColumnWidths(originalTable, newTable);
				supplyRowHeight(originalTable, newTable);
				tables.add(newTable);
			
			}
		} catch (Exception e) {
			// The exception is swallowed, so pages built before the failure remain in tables.
			e.printStackTrace();
		}
	}

	/**
	 * Copies heights over the source's row count and sums them; the copy is then sized to the
	 * source width and that total height.
	 */
	private void supplyRowHeight(JTable source, JTable copy) {
		int tableHeight = 0;

		int rowCount = source.getRowCount();
		
		int height = source.getRowHeight(0);
		
		copy.setRowHeight(0, height);
		
		tableHeight += height;

		if (source.getRowCount() > 1) {
			for (int row = 1; row < rowCount; row++) {
				height = source.getRowHeight(row);
				copy.setRowHeight(height);
				copy.setRowHeight(row, height);
				tableHeight += height;
			}
		}
		
		copy.setSize(new Dimension(source.getWidth(), tableHeight));
	}
	
	

	public JTable getTableView() {
		return table;
	}

	private Graphics2D createGraphics2D(Graphics g) {
		debug("createGraphics2D()");
		Graphics2D g2 = (Graphics2D) g;
		g2.setFont(WinPlausiConstants.Ui.FONT_PRINT);
		g2.setColor(Color.black);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		return g2;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public Font getFont() {
		return WinPlausiConstants.Ui.FONT_PRINT;
	}

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (pageIndex >= tables.size()) {
			return Printable.NO_SUCH_PAGE;
		}
		
		// Stored in the field so createHeader reads the Formular name from this page.
		table = tables.get(pageIndex);
		
		Graphics2D g2 = createGraphics2D(g);

		int x = 0;
		int y = THIRTY;
		int w = (int) getPf().getWidth();
		int h = (int) getPf().getHeight();

		double leftMargin = 80;
		double topMargin = 50;
		
		int numRowsOnAPage = table.getRowCount();

		int totalNumPages = totalPages;

		table.validate();
		// Packing the table into a scroll pane inside a hidden frame makes Swing lay it out before
		// painting; the frame is disposed once painting ends.
		final JFrame testFrame = new JFrame();
		testFrame.setLayout(new BorderLayout());
		table.validate();
		JScrollPane scroller = new JScrollPane(table);
		testFrame.add(scroller, BorderLayout.CENTER);
		testFrame.pack();

		setScale(DEFAULT_SCALE);

		double oneRowHeight = WinPlausiConstants.Ui.ROW_HEIGHT;

		// Coordinates below are in scaled space: the first clip runs 300 units past the page
		// width, the origin moves to the 80/50 margin, the header sits at y 25 and the table
		// starts 30 units lower.
		g2.scale(getScale(), getScale());
		g2.setClip(x, y, w + 300, h);
		g2.translate(leftMargin, topMargin);
		g2.drawString(createHeader(pageIndex, totalNumPages), 2F, HEADER_LOC_Y);
		g2.translate(0d, THIRTY);
		x = 0;
		y = 0;
		w = table.getColumnModel().getTotalColumnWidth();
		
		// The clip is the total column width by the page rows at ROW_HEIGHT plus row 0's current
		// height.
		h = (int) (numRowsOnAPage * (oneRowHeight)) + table.getRowHeight(0);

		g2.setClip(x, y, w, h);

		scroller.scrollRectToVisible(g2.getClipBounds());

		// Double buffering is off during paint so the table draws straight onto the printer
		// graphics, then restored on the shared RepaintManager.
		disableDoubleBuffering(table);
		
		supplyHeaderRowHeight(table);

		table.paint(g2);

		enableDoubleBuffering(table);
		testFrame.dispose();

		return Printable.PAGE_EXISTS;
	}

	private void disableDoubleBuffering(Component c) {
		debug("disableDoubleBuffering()");
		
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(false);
	}

	private void enableDoubleBuffering(Component c) {
		debug("enableDoubleBuffering()");
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(true);
	}

	/**
	 * Funktion, welche die Spalten so breit macht, dass der Inhalt optimal sichtbar
	 * ist. d.h. ohne unnötige Zwischenräume. Ausserdem müssen diese Spalten sich
	 * immer noch auf dem Bildschirm befinden (Horizontal Scrollbar)
	 * 
	 * 
	 * @param table
	 */
	public void calcColumnWidths(final JTable table) {
		int tableWidth = 0;

		TableColumnModel columns = table.getColumnModel();
		TableModel data = table.getModel();

		int margin = FIVE;

		int rowCount = data.getRowCount();
		// Columns are measured right to left: row 0 first, then each row from the last down to 1,
		// keeping the widest preferred width. Column 1 gets exactly that width and every other
		// column five more, e.g. 60 becomes 65.
		for (int col = columns.getColumnCount() - 1; col >= 0; col--) {
			int width = -1;
			TableColumn column = columns.getColumn(col);
			int columnIndex = column.getModelIndex();
			TableCellRenderer r = table.getCellRenderer(0, col);
			
			
			
			Component c = r.getTableCellRendererComponent(table, data.getValueAt(0, col), false, false, 0, col);
			width = Math.max(width, c.getPreferredSize().width);

			renderColumnHeader(table, col, 0, c);

			// Each row's renderer component is cast to JLabel and given a one-pixel side border,
			// so a non-label renderer throws; every pass also resets the default row height to
			// ROW_HEIGHT.
			for (int row = rowCount - 1; row > 0; row--) {
				r = table.getCellRenderer(row, col);
				c = r.getTableCellRendererComponent(table, data.getValueAt(row, columnIndex), false, false, row, col);
				
				// Damit zwischen den Zellen ein wenig Platz ist
				EmptyBorder eBorder = new EmptyBorder(0, 1, 0, 1);
				((JLabel) c).setBorder(eBorder);
				width = Math.max(width, c.getPreferredSize().width);
				if (row < 1) {
					renderColumnHeader(table, col, row, c);
				}else{
					table.setRowHeight(WinPlausiConstants.Ui.ROW_HEIGHT);
				}
			}

			if (width >= 0) {
				if (col == 1)
					TableHelper.setAllWidths(column, width);
				else
					TableHelper.setAllWidths(column, width + margin);
			}

			tableWidth += column.getPreferredWidth();
		}

		/**
		 * Hier abgleich vornehmen, je nachdem ob Screen Width kleiner ist/größer
		 * 
		 */

		if (tableWidth > 1280) {

			// A total above 1280 triggers a second pass from the current widths: column 1 shrinks
			// by 20 and each other column by 2, and the total is summed again.
			tableWidth = 0;
			for (int col = columns.getColumnCount() - 1; col >= 0; col--) {
				TableColumn column = columns.getColumn(col);

				if (col == 1)
					TableHelper.setAllWidths(column, column.getWidth() - THIRTY + 10);
				else
					TableHelper.setAllWidths(column, column.getWidth() -2);

				tableWidth += column.getPreferredWidth();
			}
		}

		table.setSize(new Dimension(tableWidth, table.getHeight()));
	}

	/**
	 * Row 0 gets the header height TableHelper finds, and each column's row 0 renderer component
	 * is given the same height.
	 */
	private void supplyHeaderRowHeight(JTable table) {
		int rowHeight = TableHelper.findHeaderHeight(table);
		table.setRowHeight(0, rowHeight);

		// Jetzt alle Header in der richtigen Form
		for (int col = table.getColumnCount() - 1; col >= 0; col--) {
			TableCellRenderer r = table.getCellRenderer(0, col);
			Component c = r.getTableCellRendererComponent(table, table.getModel().getValueAt(0, col), false, false, 0, col);

			TableHelper.setAllHeights(c, rowHeight);
			c.setBackground(Color.GREEN);
		}
	}

	private void renderColumnHeader(JTable table, int col, int row, Component c) {
	}

	private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Builds one line: Fsn sessions start with the Waldbesitzart, others with the Buchstelle, then
	 * Betriebsnummer, Land, Formular name, page numbers and today's date. It ends with the Wj from
	 * 0006s02 for Fsn sessions or the Stichtag from 0024s02 otherwise, each only when present.
	 */
	String createHeader(int pageIndex, int totalNumPages) {
		StringBuilder headerBuffer = new StringBuilder();


			if (getSession().isFsnSession()) {
				headerBuffer.append("Wald: ");
				headerBuffer.append(getSession().getSelectedBetrieb().getWaldBesitzArt());
			}else{
				headerBuffer.append("Bst: ");
				headerBuffer.append(getSession().getSelectedBetrieb().getBuchstelle());
			}

			headerBuffer.append(" Bnr: ");
			headerBuffer.append(getSession().getSelectedBetrieb().getBetriebsnummer());
			headerBuffer.append(" Land: ");
			headerBuffer.append(getSession().getSelectedBetrieb().getLand());
			headerBuffer.append("  Formular ");
			headerBuffer.append(table.getValueAt(0, 1));
			headerBuffer.append(" - Seite ");
			headerBuffer.append(pageIndex + 1 + offset); /* Page Index geht von 0 bis n, deshalb für Anzeige 1 addieren */
			headerBuffer.append(" von ");
			headerBuffer.append(totalNumPages);
			headerBuffer.append(" - ");
			headerBuffer.append(sdf.format(Calendar.getInstance().getTime()));
			if (getSession().isFsnSession()) {
				

				if (getSession().getSelectedBetrieb().getValue(VAR_06S02) != null) {
					String wj = String.valueOf(getSession().getSelectedBetrieb().getValue(VAR_06S02));
					// A six-character value keeps its last four characters, e.g. "123456" becomes
					// "3456"; other lengths print unchanged.
					if (wj.length() == 6) {
						wj = wj.substring(2);
					}
					
					headerBuffer.append(" Wj: ");
					headerBuffer.append(wj);
				}
			} else {
				
				if (getSession().getSelectedBetrieb().getValue(VAR_24S02) != null) {
					headerBuffer.append(" Stichtag: ");
					headerBuffer.append(getSession().getSelectedBetrieb().getValue(VAR_24S02));
				}
			}
		return headerBuffer.toString();
	}

	/**
	 * Static, so one scale is shared by all instances; print applies it to both axes.
	 */
	private static double scale = DEFAULT_SCALE;
	private WinPlausiSession session;

	public static double getScale() {
		return scale;
	}

	public static void setScale(double scale) {
		PageWrapper.scale = scale;
	}
	
	private void debug(String message) {
	}

	public void setSession(WinPlausiSession session) {
		this.session = session;
	}
	
	public WinPlausiSession getSession() {
		return session;
	}
}
