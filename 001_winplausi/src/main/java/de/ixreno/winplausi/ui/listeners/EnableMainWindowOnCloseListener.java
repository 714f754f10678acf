package de.ixreno.winplausi.ui.listeners;

import de.ixreno.winplausi.ui.MainWindow;

import java.awt.event.WindowEvent;

/**
 * Aktiviert das Hauptfenster wieder und holt es nach vorne, wenn ein Fenster geschlossen wird
 *
 */
public class EnableMainWindowOnCloseListener extends AbstractWindowListener {
	
	private MainWindow mainWindow;

	public EnableMainWindowOnCloseListener(MainWindow mainWindow) {		
		this.mainWindow = mainWindow;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// windowClosed fires only once the window is disposed, so enabling here also covers a
		// close request that does not dispose it.
		mainWindow.getWindow().setEnabled(true);
	}

	@Override
	public void windowClosed(WindowEvent e) {
		mainWindow.getWindow().setEnabled(true);
		mainWindow.getWindow().toFront();
	}

}
