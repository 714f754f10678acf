/*
 * Shows an undecorated HTML page, centred on the screen, as the splash screen. The domain flags
 * choose which HTML resource is loaded. Both the flags and the message dialog service must be set
 * before showSplashScreen, because init reads them and builds a new frame. closeSplashScreen
 * disposes the frame if one was built.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.WinPlausi;
import de.ixreno.winplausi.core.constants.WinPlausiConstants.Ui;
import de.ixreno.winplausi.ui.WinPlausiSplashScreen;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.text.html.HTMLEditorKit;

public class WinPlausiSplashScreenImpl implements WinPlausiSplashScreen {

	private JFrame splashScreen;
	
	private MessageDialogService messageDialogService;

	/**
	 * Domain flags that pick the splash page; if both are true, fsn takes precedence.
	 */
	private boolean fsn = false;
	private boolean fis = false;

	public void setDomainFlags(boolean fsn, boolean fis) {
		this.fsn = fsn;
		this.fis = fis;
	}

	public void closeSplashScreen() {
		if (splashScreen != null) {
			splashScreen.dispose();
		}
	}

	/**
	 * Builds a new frame on every call, so calling showSplashScreen twice without closing leaves
	 * the first frame open.
	 */
	private void init() {
		splashScreen = new JFrame();

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame: for a 1920-pixel-wide screen and a 600-pixel-wide splash, x = (1920 -
		// 600) / 2 = 660.
		int x = (dim.width - Ui.INITIAL_WIDTH_SPLASHSCREEN) / 2;
		int y = (dim.height - Ui.INITIAL_HEIGHT_SPLASHSCREEN) / 2;

		splashScreen.setBackground(Color.WHITE);
		splashScreen.getContentPane().setBackground(Color.WHITE);
		splashScreen.getContentPane().setForeground(Color.WHITE);

		JEditorPane editorPane = new JEditorPane();
		editorPane.setBackground(Color.WHITE);
		editorPane.setEditable(false);
		String path = "";
		if (fsn) {
			path = "about_fsn.html";
		}
		else if (fis) {
			path = "about_fis.html";
		}
		else {
			path = "about_ldw.html";
		}
		
		// The name is resolved from the class path root; a null URL means the resource is absent
		// and produces the same error dialog as a load failure.
		final URL contentUrl = WinPlausi.class.getClassLoader().getResource(path);
		if (contentUrl != null) {
			try {
				editorPane.setEditorKit(new HTMLEditorKit());
				editorPane.setPage(contentUrl);
			} 
			catch (IOException e) {
				messageDialogService.showError("Fehler", "Der Inhalt des Splashscreens konnte nicht geladen werden");
			}
		}
		else {
			messageDialogService.showError("Fehler", "Der Inhalt des Splashscreens konnte nicht geladen werden");
		}

		splashScreen.setBounds(x, y, Ui.INITIAL_WIDTH_SPLASHSCREEN, Ui.INITIAL_HEIGHT_SPLASHSCREEN);
		// Swing accepts setUndecorated only before the frame becomes displayable, which is why
		// this runs in init before setVisible.
		splashScreen.setUndecorated(true);
		splashScreen.getContentPane().add(editorPane);
	}

	public void showSplashScreen() {
		init();
		splashScreen.setVisible(true);
	}

	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}
}
