package de.ixreno.winplausi.ui.components;

import de.ixreno.winplausi.ui.models.MainTableModel;

import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Haupttabelle der Eingabedaten. Wird das Bearbeiten durch eine Taste gestartet, erhaelt der Editor
 * den Fokus und markiert den Inhalt nicht erneut; Entf und Ruecktaste starten kein Bearbeiten und gehen
 * nicht an das Menue weiter, sie loeschen die markierten Zellen (MainWindow); Funktionstasten (F4, F5, F8 ...)
 * gehoeren dem Menue und starten kein Bearbeiten.
 */
public class MainTable extends JTable {

	private static final long serialVersionUID = 4601889216429637781L;

	public MainTable(MainTableModel model, ValidatingOpenChangeCellEditor cellEditor) {
		super(model);
		// A typed key that starts editing moves focus into the editor, so the keystroke lands in
		// the editor field.
		setSurrendersFocusOnKeystroke(true);
	}

	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Outside editing, Delete and Backspace count as handled, so neither the table's own
		// bindings nor the menu act on them.
		if (!isEditing() && (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)) {
			return true;
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		// Action keys such as the function keys never start editing and stay with the menu.
		if (e instanceof KeyEvent key && key.isActionKey()) {
			return false;
		}
		// Tells the editor whether a key started the edit, so it keeps the typed input instead of
		// selecting the content again.
		if (getCellEditor(row, column) instanceof ValidatingOpenChangeCellEditor editor) {
			editor.setKeyTriggered(e instanceof KeyEvent);
		}
		return super.editCellAt(row, column, e);
	}

}
