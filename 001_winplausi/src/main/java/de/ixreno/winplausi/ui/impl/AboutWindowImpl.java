/*
 * Shows a read-only HTML about page in its own frame and disables the main window while it is
 * open. The page and the title depend on the session type: FSN, FIS, or otherwise the LDW page. If
 * the page is missing or fails to load, an error dialog appears, but the window still opens with
 * an empty pane. The frame is centred on the screen. mainWindow must be set before showWindow is
 * called. messageDialogService is used only when the page cannot be loaded.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.constants.WinPlausiConstants.Ui;
import de.ixreno.winplausi.ui.AboutWindow;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

/**
 * Implementation des AboutWindow-Interface
 * 
 * 
 */
public class AboutWindowImpl extends AbstractWindow implements AboutWindow {

	private WindowListener closeListener;

	private MainWindow mainWindow;

	private MessageDialogService messageDialogService;
	
	/**
	 * Konstruktor, der das JFrame als Attribut setzt
	 */
	public AboutWindowImpl() {
		setWindow(new JFrame("Über WinPlausi"));
	}

	@Override
	public void showWindow() {
		JEditorPane editorPane = new JEditorPane();
		editorPane.setBackground(Color.WHITE);
		editorPane.setEditable(false);
		String resource;
		// FSN is checked before FIS. Any other session type falls back to the LDW title and page.
		if (getSession().isFsnSession()) {
			getWindow().setTitle("Über FsnPlausi");
			resource = "about_fsn.html";
		} else if (getSession().isFisSession()) {
			getWindow().setTitle("Über FisPlausi");
			resource = "about_fis.html";
		} else {
			getWindow().setTitle("Über WinPlausi");
			resource = "about_ldw.html";
		}
		// The class loader resolves the name from the classpath root, so the resource names carry
		// no leading slash.
		URL contentUrl = this.getClass().getClassLoader().getResource(resource);
		if (contentUrl != null) {
			try {
				editorPane.setPage(contentUrl);
			} catch (IOException e) {
				messageDialogService.showError("Fehler", "Der Inhalt des Splashscreens konnte nicht geladen werden");
			}
		} else {
			messageDialogService.showError("Fehler", "Der Inhalt des Splashscreens konnte nicht geladen werden");
		}
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centring: on a 1920 pixel wide screen with a window width of 600, x = (1920 - 600) / 2 =
		// 660. The same applies to y with the heights.
		int x = (dim.width - Ui.INITIAL_WIDTH_ABOUTWINDOW) / 2;
		int y = (dim.height - Ui.INITIAL_HEIGHT_ABOUTWINDOW) / 2;
		getWindow().setBounds(x, y, Ui.INITIAL_WIDTH_ABOUTWINDOW, Ui.INITIAL_HEIGHT_ABOUTWINDOW);
		getWindow().add(editorPane);
		getWindow().setVisible(true);
		// The main window stays disabled after this call, and nothing in this class enables it
		// again.
		mainWindow.getWindow().setEnabled(false);
		getWindow().addWindowListener(closeListener);
		// pack runs after setBounds, so it replaces the bounds size with the preferred size of the
		// content and keeps the computed position.
		getWindow().pack();
	}

	/**
	 * Setzt den CloseListener als Attribut
	 * 
	 * @param closeListener
	 */
	public void setCloseListener(WindowListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * Setzt das MainFenster als Attribut
	 * 
	 * @param mainWindow
	 */
	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	@Override
	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}

}
