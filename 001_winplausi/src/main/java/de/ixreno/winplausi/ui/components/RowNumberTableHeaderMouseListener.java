/*
 * Mouse listener that, on a click, focuses the given table and sends a synthetic Ctrl+A key
 * sequence through java.awt.Robot, so the table's own select-all binding runs. If the Robot cannot
 * be created, an error dialog is shown through the message service. Only clicks are handled; the
 * other mouse events do nothing.
 */
package de.ixreno.winplausi.ui.components;

import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;

public class RowNumberTableHeaderMouseListener implements MouseListener {

	private MessageDialogService messageDialogService;
	private JTable table;
	
	public RowNumberTableHeaderMouseListener(MessageDialogService messageDialogService, JTable table) {
		this.messageDialogService = messageDialogService;
		this.table = table;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		try {
			Robot robot = new Robot();
			// Focus has to be on the table first, because the synthetic keystrokes go to the
			// focused component.
			table.requestFocus();
			robot.keyPress(KeyEvent.VK_CONTROL);
	        robot.keyPress(KeyEvent.VK_A);
	        robot.keyRelease(KeyEvent.VK_A);
	        robot.keyRelease(KeyEvent.VK_CONTROL);
		} catch (AWTException ex) {
			messageDialogService.showError("Fehler", "Die Aktion konnte nicht durchgeführt werden");
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}
	
}
