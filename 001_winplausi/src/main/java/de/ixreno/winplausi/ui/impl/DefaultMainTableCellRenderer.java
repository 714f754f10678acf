/*
 * Renders main-table cells as formatted numbers, using the column heading format of the form
 * selected in the session. One shared instance is handed out and rebound to the current session
 * and tables on each request.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Spaltenueberschrift;
import de.ixreno.winplausi.ui.util.FormatUtil;
import de.ixreno.winplausi.ui.util.TableHelper;

import javax.swing.JLabel;
import javax.swing.JTable;

public class DefaultMainTableCellRenderer extends MainTableCellRenderer {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Shared renderer, created on the first getInstance call.
     */
    private static DefaultMainTableCellRenderer tableCellRenderer = null;

    protected static MainTableCellRenderer getInstance( WinPlausiSession session, JTable maintable, JTable rowTable) {
        if ( tableCellRenderer == null ) {
            tableCellRenderer = new DefaultMainTableCellRenderer( session, maintable, rowTable );
        } else {
            // Later calls reuse the instance and only rebind it to the passed session and tables.
            tableCellRenderer.set( session, maintable, rowTable );
        }
        return tableCellRenderer;
    }

    public DefaultMainTableCellRenderer( WinPlausiSession session, JTable maintable, JTable rowTable) {
        super(session, maintable, rowTable);
    }

    @Override
    protected void formatValue(JLabel label, int col, int row, String value) {
        try {
            // col indexes the heading array of the selected form. A column past its end throws, is
            // caught, and this method leaves the label text unchanged.
            Spaltenueberschrift colHeading = TableHelper.getMainTableColumnHeadersForForm(getSession().getSelectedForm() )[col];
            label.setText(FormatUtil.formatValueDots(value, colHeading.getFormat()));
        } catch ( ArrayIndexOutOfBoundsException ae) {
            // ignored
        }
    }

}
