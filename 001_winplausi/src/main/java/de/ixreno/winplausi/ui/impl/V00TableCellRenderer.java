/*
 * Swing cell renderer for one form's main table: the cell text is formatted by column and row
 * through FormatUtil before it is shown. A single static instance is created once and rebound to
 * the current session and tables on each later getInstance call. Cells in column 1, rows 0 and 1,
 * and every cell in column 2 use fixed formatters. Other non-blank cells take their format from
 * the selected form's column header.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Spaltenueberschrift;
import de.ixreno.winplausi.ui.util.FormatUtil;
import de.ixreno.winplausi.ui.util.TableHelper;

import javax.swing.JLabel;
import javax.swing.JTable;

public class V00TableCellRenderer extends MainTableCellRenderer {

  private static final String FORMAT_COLUMN_2 = "13,0";
  private static final long serialVersionUID = 1L;
  /**
   * Shared by every caller of getInstance, so each call rebinds it to the latest session and
   * tables.
   */
  private static MainTableCellRenderer tableCellRenderer = null;

  public V00TableCellRenderer(WinPlausiSession session, JTable maintable, JTable rowTable) {

    super(session, maintable, rowTable);

  }

  protected static MainTableCellRenderer getInstance(WinPlausiSession session, JTable maintable, JTable rowTable) {

    if (tableCellRenderer == null) {

      tableCellRenderer = new V00TableCellRenderer(session, maintable, rowTable);
    }
    else {
      tableCellRenderer.set(session, maintable, rowTable);
    }

    return tableCellRenderer;
  }

  @Override
  protected void formatValue(JLabel label, int column, int row, String value) {

    try {
      // Rows 0 and 1 of column 1 each get their own formatter rather than a header-driven format.
      if (column == 1 && row == 0) {
        this.setText(FormatUtil.formatBuchstelle(value));
      }
      else if (column == 1 && row == 1) {
        this.setText(FormatUtil.formatBetriebsNr(value));
      }
      else if (column == 2) {
        this.setText(FormatUtil.formatValueDots(value,
            FORMAT_COLUMN_2));

      }
      else if (value.trim().length() > 0) {
        // The header array is indexed by the table column, so column 3 uses the format of header
        // index 3.
        Spaltenueberschrift colHeading = TableHelper
            .getMainTableColumnHeadersForForm(this.getSession().getSelectedForm())[column];

        this.setText(FormatUtil.formatValueDots(value,
            colHeading.getFormat()));
      }
    }
    catch (Exception e) {
    }
  }
}
