/*
 * Handles the view menu: the command "Vergroessern" zooms in and "Verkleinern" zooms out through
 * the main window set by setMainWindow. Any other command does nothing.
 */
package de.ixreno.winplausi.ui.listeners;

import de.ixreno.winplausi.ui.MainWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener des Menues "Ansicht": vergroessert bzw. verkleinert die Haupttabelle.
 */
public class ViewMenuListener implements ActionListener {

	private MainWindow mainWindow;

	@Override
	public void actionPerformed(ActionEvent e) {
		// Calling equals on the constant keeps a null command from throwing.
		if ("Vergroessern".equals(e.getActionCommand())) {
			mainWindow.zoomIn();
		} else if ("Verkleinern".equals(e.getActionCommand())) {
			mainWindow.zoomOut();
		}
	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

}
