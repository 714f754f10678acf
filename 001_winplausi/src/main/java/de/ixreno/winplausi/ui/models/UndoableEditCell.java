/*
 * Records one cell change as its row, column, old and new value and the model it was made on. undo
 * writes oldValue and redo writes newValue back through that model, then tells the listener, if
 * one was given, which value the cell now holds.
 */
package de.ixreno.winplausi.ui.models;

import javax.swing.table.TableModel;
import javax.swing.undo.AbstractUndoableEdit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UndoableEditCell extends AbstractUndoableEdit {
	private static final long serialVersionUID = -2807415673730440557L;
	private static final Logger LOGGER = LoggerFactory.getLogger(UndoableEditCell.class);

	private final int row;
	private final int column;
	private final Object oldValue;
	private final Object newValue;
	private final TableModel model;
	private UndoManagerTableModel.UndoManagerCellChangeListener listener;
	
	public UndoableEditCell(final TableModel model,final int row, final int column,final Object oldValue,final Object newValue, final UndoManagerTableModel.UndoManagerCellChangeListener listener) {
		this.model = model;
		this.row = row;
		this.column = column;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.listener = listener;
	}

	@Override
	public void redo() {
		// The inherited redo throws CannotRedoException unless this edit was undone first, and
		// that check runs before the model is touched.
		super.redo();
		LOGGER.debug("newValue={}, row={}, column={}", newValue, row, column);
		model.setValueAt(newValue, row, column);
		if (null != listener) {
			listener.valueChanged(row, column, newValue);
		}
	}

	@Override
	 public void undo() {
		// canUndo is forced to true, so the inherited undo never throws and the old value is
		// written even if this edit was already undone.
		super.undo();
		LOGGER.debug("oldValue={}, row={}, column={}", oldValue, row, column);
	    model.setValueAt(oldValue, row, column);
		if (null != listener) {
			listener.valueChanged(row, column, oldValue);
		}
	}

	private boolean significant = true;
	
	/**
	 * Lowered by UndoableEditBlock.add and raised again for a block's last cell before it replays.
	 */
	public void setSignificant(boolean significant) {
		this.significant = significant;
	}
	
	@Override
	public boolean isSignificant() {
		return significant;
	}

	@Override
	public boolean canUndo() {
		return true;
	}

}
