/*
 * A JTable whose cells are drawn with a black line border: the top row is left-aligned, column 1
 * below the top row uses the table's default renderer, and every other cell is right-aligned. Each
 * of the three renderers is created the first time it is needed and then reused, so alignment and
 * border are set only once. Tables compare by the text in row 0, column 1: the two characters
 * after its first 'V' are read as a number, and equal numbers fall back to plain string order.
 */
package de.ixreno.winplausi.ui.components;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class PrintTable extends JTable implements Comparable<JTable> {

	private static final long serialVersionUID = 9034160575985208983L;
	
	private static final int THREE = 3;
	private static final char V = 'V';
	/**
	 * Shared renderers, null until getCellRenderer first needs each one.
	 */
	DefaultTableCellRenderer renderRight = null;
    DefaultTableCellRenderer renderLeft = null;
    DefaultTableCellRenderer superRenderer = null;

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {        
        Border border = BorderFactory.createLineBorder(Color.BLACK);
        // Rows below the top row in any column except 1 are right-aligned; for example, (row 3,
        // column 2) takes this branch, while (3, 1) goes to the default renderer.
        if (column != 1 && row > 0) {
            if (renderRight == null) {
                renderRight = new DefaultTableCellRenderer();
                renderRight.setHorizontalAlignment(SwingConstants.RIGHT);
                renderRight.setBorder(border);
            }
            return renderRight;
        } else if (row == 0) {
            if (renderLeft == null) {
                renderLeft = new DefaultTableCellRenderer();
                renderLeft.setHorizontalAlignment(SwingConstants.LEFT);
                renderLeft.setBorder(border);
            }
            return renderLeft;
        } else {
            if (superRenderer == null) {
                // The default renderer is fetched once, cast and given the border; later calls
                // return this cached instance for every column-1 cell below the top row.
                superRenderer = (DefaultTableCellRenderer) super.getCellRenderer(row, column);
                superRenderer.setBorder(border);
            }
            return superRenderer;
        }
    }
    
    @Override
    public int compareTo(JTable o) {
        final String o1Title = (String) this.getValueAt(0, 1);
        final String o2Title = (String) o.getValueAt(0, 1);
        
        if (o1Title.equals(o2Title)) {
            return 0;
        }  
        
        // Example: the title "Form V07 x" has 'V' at index 5, so substring(6, 8) gives "07", which
        // is parsed as 7.
        final String o1FormId = o1Title.substring(o1Title.indexOf(V) + 1, o1Title.indexOf(V) + THREE);
        final String o2FormId = o2Title.substring(o2Title.indexOf(V) + 1, o2Title.indexOf(V) + THREE);
        
        // A higher number sorts after; equal numbers compare the whole titles, so "V07 a" comes
        // before "V07 b".
        if (Integer.parseInt(o1FormId) > Integer.parseInt(o2FormId)) {
            return 1;
        } else if (Integer.parseInt(o1FormId) == Integer.parseInt(o2FormId)) {
            return o1Title.compareTo(o2Title);
        } else {            
            return -1;
        }
    }
}
