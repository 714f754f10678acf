/*
 * Handles the help menu's two commands: "Inhalt" opens the help PDF with the system's default
 * application and reports an IOException in an error dialog, while "Über WinPlausi" shows the
 * about window. Any other command does nothing.
 */
package de.ixreno.winplausi.ui.listeners;

import de.ixreno.winplausi.core.util.FileUtil;
import de.ixreno.winplausi.ui.AboutWindow;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

public class HelpMenuListener implements ActionListener {

	private AboutWindow aboutWindow;
	
	private MessageDialogService messageDialogService;

	@Override
	public void actionPerformed(ActionEvent e) {		
		if ("Inhalt".equals(e.getActionCommand())) {
			try {
				FileUtil.openFileWithDefaultEditor("Hilfe.pdf");
			} catch (IOException e1) {		
				messageDialogService.showError("Fehler", "Beim Laden der angegebenen Datei ist ein Fehler aufgetreten");
			}
		} else if ("Über WinPlausi".equals(e.getActionCommand())) {
			aboutWindow.showWindow();
		}
		
	}

	/**
	 * Must be set before a help file fails to open, since the catch block calls it.
	 */
	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}
	
	public void setAboutWindow(AboutWindow aboutWindow) {
		this.aboutWindow = aboutWindow;
	}
	
}
