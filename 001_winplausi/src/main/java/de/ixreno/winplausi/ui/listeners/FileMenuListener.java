/*
 * Routes the file menu's commands, matched by their German labels, to the file chooser service,
 * the business windows and the print window. New, open, select and close first finish the main
 * window's result bar. Opening also rechecks unused variables and clears the flag that marks
 * previous-year data as taken over. Choosing a business and quitting both look at the session's
 * current file before acting.
 */
package de.ixreno.winplausi.ui.listeners;

import de.ixreno.winplausi.core.Shell;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.betrieb.WinPlausiFileService;
import de.ixreno.winplausi.core.util.WinPlausiCloser;
import de.ixreno.winplausi.ui.BetriebEditWindow;
import de.ixreno.winplausi.ui.BetriebSelectionWindow;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.print.PrintWindow;
import de.ixreno.winplausi.ui.service.FileChooserService;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class FileMenuListener implements ActionListener {

	private BetriebSelectionWindow betriebSelectionWindow;
	private BetriebEditWindow betriebEditWindow;
	private PrintWindow printWindow;
	private MainWindow mainWindow;
	private FileChooserService fileChooserService;

	private WinPlausiSession session;
	private Shell shell;
	private MessageDialogService messageDialogService;
	private BetriebService betriebService;
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// A command without a matching case is ignored.
		switch(e.getActionCommand()) {
			case "Neu" : 
				mainWindow.getResultBar().finish();
				fileChooserService.closeAndCreatePlausiFile();
				break;
			case "Öffnen" : 
				mainWindow.getResultBar().finish();
				fileChooserService.closeAndOpenPlausiFileChooser();
				mainWindow.checkForUnusedVariables();
				mainWindow.setVorjahresdatenUebernommen(false);
				break;
			case "Betrieb wählen" : 
				mainWindow.getResultBar().finish();
				showBetriebSelection();
				break;
			case "Speichern" : 
				fileChooserService.savePlausiFile();
				break;
			case "Speichern unter" : 
				fileChooserService.savePlausiFileAs();
				break;
			case "Schliessen" : 
				mainWindow.getResultBar().finish();
				fileChooserService.closePlausiFile();
				break;
			case "Zusammenfügen" : 
				fileChooserService.concatenateFiles();
				break;
			case "Betriebe bearbeiten" : 
				betriebEditWindow.showWindow();
				break;
			case "Drucken" : 
				print();
				break;
			case "Beenden" : 
				shutdownWinPlausi();
				break;
		}
	}

	private void showBetriebSelection() {
		// Does nothing when no file is open. With exactly one business, the selection window opens
		// only while none is selected yet; otherwise an error dialog explains that there is no
		// other choice. With any other count, the selection is cleared and the table redrawn
		// before the window opens.
		if (session.getCurrentFile() != null) {
			if (session.getCountBetriebe() == 1) {
				if (session.getSelectedBetrieb() == null) {
					mainWindow.updateMainTable(false);
					betriebSelectionWindow.showWindow();
				} else {
					JOptionPane.showMessageDialog(null, 
							"Es kann kein anderer Betrieb ausgewählt werden. Die Datei enthält nur einen Betrieb",
							"Die Datei enthält nur einen Betrieb",
							JOptionPane.ERROR_MESSAGE);
				}
			} else {
				session.setSelectedBetrieb(null);
				mainWindow.updateMainTable(false);
				betriebSelectionWindow.showWindow();
			}
		}
	}

	private void print() {
		printWindow.show();
	}

	private void shutdownWinPlausi() {
		// A null result from checkForOpenChanges stops the shutdown; with no file open, the check
		// is skipped and the exit goes ahead.
		if (session.getCurrentFile() != null && fileChooserService.checkForOpenChanges(session.getCurrentFile()) == null) {
			return;
		}
		// The exit is queued on the event dispatch thread, so it runs only after the current menu
		// event has been fully handled.
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				WinPlausiCloser.exit(0);
			}
		});
	}

	
	public void setFileChooserService(FileChooserService fileChooserService) {
		this.fileChooserService = fileChooserService;
	}
	
	public void setMessageDialogService(MessageDialogService messageDialogService) {
		
	}

	public void setSession(WinPlausiSession session) {
		this.session = session;
	}
	
	public void setBetriebSelectionWindow(BetriebSelectionWindow betriebSelectionWindow) {
		this.betriebSelectionWindow = betriebSelectionWindow;
	}
	
	public void setBetriebEditWindow(BetriebEditWindow betriebEditWindow) {
		this.betriebEditWindow = betriebEditWindow;
	}
	
	public void setPrintWindow(PrintWindow printWindow) {
		this.printWindow = printWindow;
	}

	public void setWinPlausiFileService(WinPlausiFileService winPlausiFileService) {
		
	}
	
	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}
	
	public void setShell(Shell shell) {
		this.shell = shell;
	}
	
	public void setBetriebService(BetriebService betriebService) {
		this.betriebService = betriebService;
	}
	
}
