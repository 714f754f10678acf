/*
 * Picks a print cell renderer by form name: "V00" and "V99" get their own renderers, and any other
 * name, null included, gets DefaultPrintTableCellRenderer. newInstance builds a new renderer on
 * every call, while getInstance hands the choice to each renderer class's static getInstance.
 * Comparing from the literal side keeps a null name from throwing.
 */
package de.ixreno.winplausi.ui.print.impl;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class PrintTableCellRendererFactory extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public static TableCellRenderer newInstance(String formular, TableModel dataModel) {
		if(("V00").equals(formular)) {
			return new V00PrintTableCellRenderer(formular, dataModel);
		} else if(("V99").equals(formular)) {
			return new V99PrintTableCellRenderer(formular, dataModel);
		} else {
			return new DefaultPrintTableCellRenderer(formular, dataModel);
		}
	}

	public static TableCellRenderer getInstance(String formular, TableModel dataModel) {
		if(("V00").equals(formular)) {
			return V00PrintTableCellRenderer.getInstance(formular, dataModel);
		} else if(("V99").equals(formular)) {
			return V99PrintTableCellRenderer.getInstance(formular, dataModel);
		} else {
			return DefaultPrintTableCellRenderer.getInstance(formular, dataModel);
		}
	}

}
