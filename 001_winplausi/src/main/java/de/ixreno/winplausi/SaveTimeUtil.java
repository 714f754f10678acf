package de.ixreno.winplausi;

import de.ixreno.winplausi.core.model.WinPlausiFile;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.service.betrieb.WinPlausiFileService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.time.temporal.ChronoUnit;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class SaveTimeUtil {

    private static final String SAVE_TITLE = "Bitte speichern Sie!";
    private static final String SAVE_MESSAGE = "Wollen Sie speichern?";
    private static final String SAVED_ERROR_MESSAGE = "Fehler beim Speichern der Datei! ";
    private static final String SAVED_MESSAGE = "Änderungen sind gespeichert!";
    private static final String WIN_PLAUSI_FILE_SERVICE = "winPlausiFileService";

    /**
     * Gibt an, ob eine Dialog angezeigt wird
     */
    private static boolean isDialogShown = false;

    private static WinPlausiFileService winPlausiFileService = null;
    private WinPlausiSession session;
    /**
     * Stellt die Zeit bereit, die die Applikation gestartet und ein ungespeichertes File
     * geöffnet ist
     */
    private static Duration durationToSave = new Duration(60, ChronoUnit.MINUTES);

    /**
     * Stellt die Zeit bereit zum Prüfen ob ein speichern erforderlich ist
     */
    private static Duration durationToCheck = new Duration(5, ChronoUnit.SECONDS);

    /**
     * Startet den Timer, der im 10 Sekunden Takt prüft, ob gespeichert werden muss.
     *
     * @param session
     */
    public void start(final WinPlausiSession session) {
	this.session = session;
	int delay = 10000;

	ActionListener taskPerformer = new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		// Ticks come every 10 s, but the first tick after a reset only restarts this 5 s clock. So
		// the check body runs on every second tick, about every 20 s.
		if (durationToCheck.isExceeded()) {
		    if (isOpenChanges()) {
			// The hour only starts counting at the first check that sees open changes. It must
			// then stay unsaved for 60 whole minutes.
			if (durationToSave.isExceeded() && !isDialogShown) {
			    // Swing Timer callbacks run on the event thread, and a modal dialog keeps
			    // dispatching events. Later ticks can arrive while it is open, and this flag keeps
			    // them from opening a second dialog.
			    isDialogShown = true;
			    openSaveConfirmDialog();
			    // Reset whatever the answer, so choosing No postpones the next prompt by another
			    // full hour.
			    durationToSave.reset();
			    isDialogShown = false;
			}
		    } else {
			// Without open changes the hour restarts at the next change.
			durationToSave.reset();
		    }
		    durationToCheck.reset();
		}
	    }

	    /**
	     * öffnet den Bestätigungsdialog und speichert bei Bestätigung die Datei
	     */
	    private void openSaveConfirmDialog() {
		int i = JOptionPane.showConfirmDialog(null, SAVE_MESSAGE, SAVE_TITLE,
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE);

		if (i == JOptionPane.YES_OPTION) {
		    WinPlausiFile file = session.getCurrentFile();
		    // Checked again because the file may have been saved or replaced while the dialog was
		    // open.
		    if (file != null && file.isOpenChanges()) {
			try {
			    // Without a service nothing is saved and no message is shown.
			    if (getWinPlausiFileService() != null) {
				getWinPlausiFileService().saveFile(file);
				JOptionPane.showMessageDialog(null, SAVED_MESSAGE);
			    }
			} catch (IOException ex) {
			    JOptionPane.showMessageDialog(null, SAVED_ERROR_MESSAGE + ex.getMessage());
			}
		    }
		}
	    }
	};
	Timer timer = new Timer(delay, taskPerformer);
	timer.setRepeats(true);
	timer.start();
    }

    /**
     * Ermittelt, ob ungespeicherte Änderungen vorliegen.
     *
     * @return true, wenn Änderungen vorliegen
     */
    private boolean isOpenChanges() {
	if (session != null && session.getCurrentFile() != null && session.getCurrentFile().isOpenChanges()) {
	    return true;
	}
	return false;
    }

    /**
     * Liefert den Bean WinPlausiFileService
     *
     * @return den WinPlausiFileService
     */
    private WinPlausiFileService getWinPlausiFileService() {
	// Fetched once and cached in the static field. It stays null while no context exists.
	if (WinPlausi.getContext() != null && winPlausiFileService == null) {
	    winPlausiFileService = (WinPlausiFileService) WinPlausi.getContext().getBean(WIN_PLAUSI_FILE_SERVICE);
	}

	return winPlausiFileService;
    }

    /**
     * Gibt eine Meldung zum Beenden des Timers aus
     */
    public void stop() {

	System.out.println("Timer stop()");

    }
}
