/*
 * Turns toolbar button presses into menu commands. The button's action command is parsed as an
 * integer and matched against the ACTION_COMMAND_* constants. The matching German menu label is
 * then sent as a new ActionEvent to the file, edit or plausibility menu listener taken from the
 * main window's menu bar. The zoom buttons call the main window directly. setMainWindow must be
 * called before the first event.
 */
package de.ixreno.winplausi.ui.listeners;

import de.ixreno.winplausi.core.constants.WinPlausiConstants.Ui;
import de.ixreno.winplausi.ui.MainMenu;
import de.ixreno.winplausi.ui.MainWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener der Toolbar: leitet die Nummer des Buttons (ACTION_COMMAND_*) als Menuebefehl an den
 * zustaendigen Menue-Listener weiter.
 */
public class ToolBarListener implements ActionListener {

	/**
	 * Injected through setMainWindow and null until then; actionPerformed dereferences it first
	 * thing.
	 */
	private MainWindow mainWindow;

	@Override
	public void actionPerformed(ActionEvent e) {
		MainMenu menu = mainWindow.getMainMenuBar();
		// An action command that is not numeric throws NumberFormatException here.
		switch (Integer.parseInt(e.getActionCommand())) {
			case Ui.ACTION_COMMAND_OPEN -> forward(menu.getFileMenuListener(), "Öffnen", e);
			case Ui.ACTION_COMMAND_CLOSE -> forward(menu.getFileMenuListener(), "Schliessen", e);
			case Ui.ACTION_COMMAND_SAVE -> forward(menu.getFileMenuListener(), "Speichern", e);
			case Ui.ACTION_COMMAND_PRINT -> forward(menu.getFileMenuListener(), "Drucken", e);
			case Ui.ACTION_COMMAND_CUT -> forward(menu.getEditMenuListener(), "Ausschneiden", e);
			case Ui.ACTION_COMMAND_COPY -> forward(menu.getEditMenuListener(), "Kopieren", e);
			case Ui.ACTION_COMMAND_PASTE -> forward(menu.getEditMenuListener(), "Einfügen", e);
			case Ui.ACTION_COMMAND_PREV_QUERY -> forward(menu.getPlausiMenuListener(), "vorherige Abfrage", e);
			case Ui.ACTION_COMMAND_NEXT_QUERY -> forward(menu.getPlausiMenuListener(), "nächste Abfrage", e);
			case Ui.ACTION_COMMAND_PREV_VAR -> forward(menu.getPlausiMenuListener(), "vorherige Variable", e);
			case Ui.ACTION_COMMAND_NEXT_VAR -> forward(menu.getPlausiMenuListener(), "nächste Variable", e);
			case Ui.ACTION_COMMAND_ZOOM_IN -> mainWindow.zoomIn();
			case Ui.ACTION_COMMAND_ZOOM_OUT -> mainWindow.zoomOut();
			case Ui.ACTION_COMMAND_UNDO -> forward(menu.getEditMenuListener(), "Rückgängig", e);
			case Ui.ACTION_COMMAND_REDO -> forward(menu.getEditMenuListener(), "Wiederherstellen", e);
			// Unknown button numbers are ignored.
			default -> { }
		}
	}

	/**
	 * Keeps the source and id of the original event and passes only the label as the command. Any
	 * change to these labels must match the strings the receiving menu listener compares against.
	 */
	private void forward(ActionListener listener, String command, ActionEvent e) {
		listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), command));
	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

}
