/*
 * Table column model listener that stores a column-width object and a form name given at
 * construction. Of its callbacks, only margin changes run any code. Each margin change reads the
 * column model from the event source and looks up the column at index 1.
 */
package de.ixreno.winplausi.ui.impl;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;

public class WinColumnModelListener implements TableColumnModelListener {

  private TableColumnModel colModel = null;
  private ColumnWidth columnWidth = null;
  private String formName;

  public WinColumnModelListener(ColumnWidth columnWidth, String formName){
    this.columnWidth = columnWidth;
    this.formName = formName;
  }

  public WinColumnModelListener(){

  }

  public void columnAdded(TableColumnModelEvent e) {

  }

  public void columnMoved(TableColumnModelEvent e) {

  }

  public void columnRemoved(TableColumnModelEvent e) {

  }

  public void columnMarginChanged(ChangeEvent e) {

    // The model comes from the event rather than a stored field, so one listener can serve any
    // column model it is registered on.
    colModel = (TableColumnModel)e.getSource();

    for (int i=1;i < 2; i++){
      colModel.getColumn(i);

    }
  }

  public void columnSelectionChanged(ListSelectionEvent e) {

  }
}
