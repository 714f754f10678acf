/*
 * Handles the Copy, Cut and Paste commands bound to the editor's text field, moving text between
 * that field and the system clipboard. Copy and cut put the field's selected text on the
 * clipboard, or the literal "{empty}" when nothing is selected, followed by a newline. Cut also
 * clears the whole field, not only the selection. Paste puts the first tab-separated cell of the
 * first clipboard line, trimmed, into the field. Cut and paste mark the session's current file as
 * having open changes.
 */
package de.ixreno.winplausi.ui.components;

import de.ixreno.winplausi.core.model.WinPlausiSession;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ValidatingOpenChangeCellEditorCutCopyPasteListener implements ActionListener {

	 private Clipboard system;
	 private JTextField field;
	 private WinPlausiSession session;
	 
	 public ValidatingOpenChangeCellEditorCutCopyPasteListener(JTextField field, WinPlausiSession session) {
		 this.field = field;
		 this.session = session;
		 this.system = Toolkit.getDefaultToolkit().getSystemClipboard();
	 }
	 
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().compareTo("Copy") == 0) {
			cutCopy(e);
		} else if (e.getActionCommand().compareTo("Cut") == 0) {
			cutCopy(e);
			session.getCurrentFile().setOpenChanges(true);
		} else if (e.getActionCommand().compareTo("Paste") == 0) {
			paste();
		}
	}
	
	public void cutCopy(ActionEvent e) {
		StringBuilder sbf = new StringBuilder();

		executeCutCopyAction(sbf, e);
		
		StringSelection stsel = new StringSelection(sbf.toString());
		// The system clipboard is looked up again before each write rather than relying on the
		// copy held since construction.
		system = Toolkit.getDefaultToolkit().getSystemClipboard();
		system.setContents(stsel, stsel);
	}
	
	private void executeCutCopyAction(StringBuilder sbf, ActionEvent e) {
		String value = field.getSelectedText();
		
		if (value == null || value.isEmpty()) {
			value = "{empty}";
		}
		
		sbf.append(value);
		if (e.getActionCommand().compareTo("Cut") == 0) {
			field.setText("");
		}
		sbf.append("\n");
	}
	
	public void paste() {
		try {
			
			String text = (String) system.getContents(this).getTransferData(DataFlavor.stringFlavor);
			// Example: the clipboard text "5\t7\n8" yields the row "5\t7" and the cell "5"; an
			// empty clipboard makes nextToken throw NoSuchElementException, which ends in the
			// error dialog.
			StringTokenizer rowTokenizer = new StringTokenizer(text, "\n");		// rows
			
			String rowString = rowTokenizer.nextToken();
			StringTokenizer cellTokenizer = new StringTokenizer(rowString, "\t");
			field.setText(cellTokenizer.nextToken().trim());
			session.getCurrentFile().setOpenChanges(true);
			
		} catch (UnsupportedFlavorException | IOException | NoSuchElementException e) {
			JOptionPane.showMessageDialog(field, "Beim Einfügen ist ein Fehler aufgetreten", "Fehler", JOptionPane.ERROR_MESSAGE);
		} 
	}
}
