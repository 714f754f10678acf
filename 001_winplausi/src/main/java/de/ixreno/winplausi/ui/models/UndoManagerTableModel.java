/*
 * Lets a JTable undo and redo cell edits by putting an UndoManager between the table and its
 * model. install wraps the table's model, makes the wrapper the table's model and binds Ctrl-Z and
 * Ctrl-Y to actions that call undo and redo, and uninstall reverses this. Reads pass straight to
 * the wrapped model, each write is stored as an UndoableEditCell, and a paste run begun with
 * startPaste is gathered into one UndoableEditBlock. The manager, the original model and the cell
 * listener are static, so the actions, setValueAt and paste all use whatever the most recent
 * install set.
 */
package de.ixreno.winplausi.ui.models;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UndoManagerTableModel extends UndoManager implements TableModel  {
	private static final long serialVersionUID = -9198065888708963740L;

	private static final Logger LOGGER = LoggerFactory.getLogger(UndoManagerTableModel.class);
	
	/**
	 * Told of a cell's value only when an undo or redo writes it back; a plain setValueAt or paste
	 * does not call it.
	 */
	public interface UndoManagerCellChangeListener {
		
		public void valueChanged(int row, int column, Object value);
	}
	
    public static final KeyStroke UNDO_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
    public static final KeyStroke REDO_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
    
    /**
     * Shared by every instance and overwritten by each install.
     */
    private static WinPlausiTableModel originalModel;
	private static UndoManagerTableModel manager;
	private static UndoManagerCellChangeListener undoableEditCellChangeListener;
	
	/**
	 * The look-and-feel's localized label is both the action name and the ActionMap key, so
	 * uninstall finds the actions only if this returns the same text it did at install time.
	 */
	public static final String getUndoText() {
		return UIManager.getString("AbstractUndoableEdit.undoText"); 
	}

	public static final String getRedoText() {
		return UIManager.getString("AbstractUndoableEdit.redoText"); 
	}

	public static UndoManager install(final JTable table) {
		return UndoManagerTableModel.install(table, table.getModel(),null);
	}
	
	/**
	 * The model must be a WinPlausiTableModel, or the cast below throws ClassCastException after
	 * the static manager has already been replaced; cellChangeListener may be null.
	 */
	public static UndoManager install(final JTable table, final TableModel model, final UndoManagerCellChangeListener cellChangeListener) {
	    // Create an instance 
	    manager = new UndoManagerTableModel(model);
	    // At most 500 edits are kept and the oldest are dropped first; a whole paste block counts
	    // as one edit.
	    manager.setLimit(500);
	    originalModel = (WinPlausiTableModel) model;
	    undoableEditCellChangeListener = cellChangeListener;

	    String undo = getUndoText();
	    // Create an Undo action
	    Action undoAction = new AbstractAction(undo) {
			private static final long serialVersionUID = -3982344505753959796L;

			@Override
	        public void actionPerformed(ActionEvent e) {
	            if (manager.canUndo())
	                manager.undo();
	        }
	    };

	    // Bind the undo action to ctrl-Z
	    table.getActionMap().put(undo, undoAction);
	    table.getInputMap().put(UNDO_KEY, undo);

	    String redo = getRedoText();
	    // Create a Redo action
	    Action redoAction = new AbstractAction(redo) {
			private static final long serialVersionUID = 2294810370485015714L;

			@Override
	        public void actionPerformed(ActionEvent e) {
	            if (manager.canRedo())
	                manager.redo();
	        }
	    };

	    // Bind the redo action to ctrl-Y
	    table.getActionMap().put(redo, redoAction);
	    table.getInputMap().put(REDO_KEY, redo);
	    // Install the undo manager as the table model
	    table.setModel(manager);
	    return manager;
	}

	public static void uninstall(final JTable table) {
		table.getActionMap().remove(getUndoText());
		table.getActionMap().remove(getRedoText());
		table.getInputMap().remove(UNDO_KEY);
		table.getInputMap().remove(REDO_KEY);
		// The wrapped model is restored only if the table still shows a wrapper; the static fields
		// keep their values.
		TableModel model = table.getModel();
		if (model instanceof UndoManagerTableModel) {
			final UndoManagerTableModel manager = (UndoManagerTableModel) model;
			table.setModel(manager.modelDelegate);
		}
	}

	/**
	 * The wrapped model; every TableModel call and every recorded edit reads and writes it
	 * directly.
	 */
	private final TableModel modelDelegate;

	public UndoManagerTableModel(final TableModel model)  {
		super();
		this.modelDelegate = model;
	}

	@Override
	public void addTableModelListener(final TableModelListener l) {
		modelDelegate.addTableModelListener(l);
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		return modelDelegate.getColumnClass(columnIndex);
	}

	@Override
	public int getColumnCount() {
		return modelDelegate.getColumnCount();
	}

	@Override
	public String getColumnName(final int columnIndex) {
		return modelDelegate.getColumnName(columnIndex);
	}

	@Override
	public int getRowCount() {
		return modelDelegate.getRowCount();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		return modelDelegate.getValueAt(rowIndex, columnIndex);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return modelDelegate.isCellEditable(rowIndex, columnIndex);
	}

	@Override
	public void removeTableModelListener(final TableModelListener l) {
		modelDelegate.removeTableModelListener(l);
	}

	private boolean significant = true;
	
	public void setSignificant() {
		significant = true;
	}
	
	@Override
	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
		// The old value must be read before the write, since afterwards only the new one is left.
		final Object oldValue = getValueAt(rowIndex, columnIndex);
		modelDelegate.setValueAt(value, rowIndex, columnIndex);
        // The edit writes to modelDelegate, not to this wrapper, so replaying it on undo or redo
        // does not record a further edit.
        final UndoableEditCell edit = new UndoableEditCell(modelDelegate, rowIndex, columnIndex, oldValue, value, undoableEditCellChangeListener);
        // UndoManager.addEdit first drops every edit that could still be redone, so a fresh edit
        // ends the redo history.
        manager.addEdit(edit);
	}

	public static WinPlausiTableModel getOriginalModel() {
		return originalModel;
	}

	/**
	 * Set by startPaste and cleared by the next paste call, which then opens a new block.
	 */
	boolean startPaste = false;

	public void startPaste() {
		startPaste = true;
	}
	
	private UndoableEditBlock editBlock = new UndoableEditBlock();
	
	/**
	 * Call startPaste once before each paste run so the run becomes a single undo step; without
	 * it, cells join whichever editBlock is current.
	 */
	public void paste(final String value, final int rowIndex, final int columnIndex) {
		if (startPaste) {
			startPaste = false;
			editBlock = new UndoableEditBlock();
			// The block joins the history while still empty; cells added later are undone with it
			// because the manager holds this same object.
			manager.addEdit(editBlock);
		}
		Object oldValue = getValueAt(rowIndex, columnIndex);
		modelDelegate.setValueAt(value, rowIndex, columnIndex);
		UndoableEditCell editCell = new UndoableEditCell(modelDelegate, rowIndex, columnIndex, oldValue, value, undoableEditCellChangeListener);
		editBlock.add(editCell);
	}

	@Override
	public synchronized void undo() throws CannotUndoException {
		LOGGER.debug("UndoManagerTableModel.undo:");
		// inProgress stays true until end() is called, so this is the usual path: editToBeUndone
		// gives the latest significant edit before the current position, and undoTo undoes
		// everything back to and including it.
		if(isInProgress()) {
			LOGGER.debug("isInProgress");
			UndoableEdit edit = editToBeUndone();
			if(edit == null) {
				throw new CannotUndoException();
			}
			// Blocks and single cells take the same call; only the log line differs.
			if (edit instanceof UndoableEditBlock) {
				LOGGER.debug("UndoableEditBlock");
				undoTo(edit);
			} else {
				LOGGER.debug("UndoableEditCell");
				undoTo(edit);
			}
		} else {
			// After end(), the inherited undo treats all edits as one and undoes them all.
			super.undo();
		}
	}

	@Override
	public synchronized void redo() throws CannotRedoException {
		LOGGER.debug("UndoManagerTableModel.redo:");
		if(isInProgress()) {
			LOGGER.debug("isInProgress");
			UndoableEdit edit = editToBeRedone();
			// Unlike undo, having nothing to redo returns quietly instead of throwing.
			if(edit == null) {
				return;
			}
			if (edit instanceof UndoableEditBlock) {
				LOGGER.debug("UndoableEditBlock");
				redoTo(edit);
			} else {
				LOGGER.debug("UndoableEditCell");
				redoTo(edit);
			}
		} else {
			super.redo();
		}
	}

	@Override
	public synchronized boolean canRedo() {
		// Answers true whenever in progress, so the Ctrl-Y action always calls redo and relies on
		// its null check.
		if (isInProgress()) {
			return true;
		}
		return super.canRedo();
	}




}
