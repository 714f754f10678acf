/*
 * Builds a one-column row header that sits beside the main table and shows each row's name from
 * the row mappings of the model that UndoManagerTableModel reports as original. Its row count
 * follows the main table's row count on every call. Font and row height are copied once at
 * construction, so later changes to the main table's font or row height do not reach this header.
 * A mouse listener on the header handles clicks.
 */
package de.ixreno.winplausi.ui.components;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.ui.models.MainTableModel;
import de.ixreno.winplausi.ui.models.UndoManagerTableModel;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Zeilenkopf der Haupttabelle: eine Spalte mit dem Code der Zeile. Ein Klick auf den Kopf markiert
 * die ganze Haupttabelle.
 */
public class RowNumberTable extends JTable {

	private static final long serialVersionUID = -1412282925410472592L;

	public RowNumberTable(final JTable main, WinPlausiSession session, MessageDialogService messageDialogService) {
		super(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				return main.getRowCount();
			}

			@Override
			public int getColumnCount() {
				return 1;
			}

			@Override
			public String getColumnName(int column) {
				return "";
			}

			@Override
			public Object getValueAt(int row, int column) {
				// The row index goes straight into getRowMappings(), so the mappings list needs at
				// least as many entries as the main table has rows. The cast requires the original
				// model to be a MainTableModel; any other type throws ClassCastException.
				return ((MainTableModel) UndoManagerTableModel.getOriginalModel()).getRowMappings().get(row).getName();
			}
		});
		// Not focusable, so keyboard focus stays in the main table.
		setFocusable(false);
		setFont(main.getFont());
		setRowHeight(main.getRowHeight());
		getColumnModel().getColumn(0).setPreferredWidth(WinPlausiConstants.Ui.INITIAL_WIDTH_ROWNUMBER_COLUMN);
		setPreferredScrollableViewportSize(getPreferredSize());
		getTableHeader().addMouseListener(new RowNumberTableHeaderMouseListener(messageDialogService, main));
	}

}
