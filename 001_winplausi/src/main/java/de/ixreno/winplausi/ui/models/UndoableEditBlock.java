/*
 * Bundles the cell edits of one paste so the undo history treats them as one step. add marks each
 * cell insignificant, and undo and redo replay every cell in the order added.
 */
package de.ixreno.winplausi.ui.models;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UndoableEditBlock extends AbstractUndoableEdit {
	private static final String DEBUG_UNDO = "count cells={}";
	private static final String DEBUG_REDO  = "count cells={}";
	private static final long serialVersionUID = -2807415673730440557L;
	private static final Logger LOGGER = LoggerFactory.getLogger(UndoableEditBlock.class);
	
	private List<UndoableEditCell> cells = new ArrayList<UndoableEditCell>();
	
	public UndoableEditBlock() {}
	
	public void add(UndoableEditCell cell) {
		cell.setSignificant(false);
		cells.add(cell);
	}
	 
	@Override
	public void redo() {
		// Needs at least one cell: with an empty list, get(-1) throws IndexOutOfBoundsException.
		cells.get(cells.size()-1).setSignificant(true);
		LOGGER.debug(DEBUG_REDO, cells.size());
		for (UndoableEditCell cell : cells) {
			cell.redo();
		}
	}

	@Override
	 public void undo() {
	    cells.get(cells.size()-1).setSignificant(true);
	    LOGGER.debug(DEBUG_UNDO, cells.size());
	    for (UndoableEditCell cell : cells) {
	    	cell.undo();
	    }
	}

	/**
	 * Always significant, so editToBeUndone and editToBeRedone stop at the block as a whole.
	 */
	@Override
	public boolean isSignificant() {
		return true;
	}

	@Override
	public boolean canUndo() {
		return true;
	}
	
}
