/*
 * Builds the application's Swing menus and wires each item to a listener taken from the MainMenu
 * passed to setMainMenu. That setter must therefore be called before any create method. Items that
 * only make sense with a loaded file are also recorded in a static list shared by all instances.
 * changeActiveForMarkedEntries walks that list to enable or disable them together. Each create
 * call makes new items and appends the marked ones to the list, so building a menu twice leaves
 * both sets in it.
 */
package de.ixreno.winplausi.ui.service;

import de.ixreno.winplausi.ui.MainMenu;
import de.ixreno.winplausi.ui.impl.AbstractWindow;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Service class for the MainMenu.
 */
public class MainMenuService {
	/**
	 * Static, so every instance registers into and toggles the same list; nothing here ever
	 * removes entries.
	 */
	private static List<JMenuItem> deactivateIfNoFileIsLoaded = null;
	private MainMenu mainMenu;

	/**
	 * Constructor
	 */
	public MainMenuService() {
		super();
		// Later instances keep the existing list instead of dropping items already registered by
		// earlier menus.
		if (deactivateIfNoFileIsLoaded == null) {
			deactivateIfNoFileIsLoaded = new ArrayList<JMenuItem>();
		}
	}

	/**
	 * Changes the active state of the menu items which activity depends on the state if a file is loaded or not.
	 * 
	 * @param active the new active state
	 */

	public void changeActiveForMarkedEntries(final boolean active) {
		// Covers every marked item from all menus built so far; true enables them, false disables
		// them; an empty list has no effect.
		final Iterator<JMenuItem> itemIterator = deactivateIfNoFileIsLoaded.iterator();
		while (itemIterator.hasNext()) {
			itemIterator.next().setEnabled(active);
		}
	}

	/**
	 * No item here sets an action command, so the events they fire carry their label as the
	 * command, and all of them share the edit listener.
	 */
	public JMenu createEditMenu() {
		JMenu editMenu;
		JMenuItem entry;

		editMenu = new JMenu("Bearbeiten");
		editMenu.setMnemonic(KeyEvent.VK_B);

		entry = new JMenuItem("Rückgängig");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getEditMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		editMenu.add(entry);
		entry = new JMenuItem("Wiederherstellen");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getEditMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		editMenu.add(entry);
		editMenu.addSeparator();
		// Setting the text after the no-argument constructor gives the same item as passing the
		// label to the constructor.
		entry = new JMenuItem();
		entry.setText("Ausschneiden");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getEditMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		editMenu.add(entry);
		entry = new JMenuItem();
		entry.setText("Kopieren");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getEditMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		editMenu.add(entry);
		entry = new JMenuItem();
		entry.setText("Einfügen");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getEditMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		editMenu.add(entry);
		entry = new JMenuItem("Löschen");
		// Modifier 0 binds the bare Delete key.
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		entry.addActionListener(mainMenu.getEditMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		editMenu.add(entry);

		editMenu.addSeparator();
		// Only the LDW window type gets the extra item with Ctrl+L and its own trailing separator;
		// every other type goes straight to the select-all item.
		switch (AbstractWindow.getTyp()) {
		case LDW:
			entry = new JMenuItem("Vorjahresdaten");
			entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
			entry.addActionListener(mainMenu.getEditMenuListener());
			deactivateIfNoFileIsLoaded.add(entry);
			editMenu.add(entry);
			editMenu.addSeparator();
			break;
		default:
			break;
		}

		entry = new JMenuItem("Alles auswählen");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getEditMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		editMenu.add(entry);
		editMenu.addSeparator();
		entry = new JMenuItem("Summe(n) bilden");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getEditMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		editMenu.add(entry);
		editMenu.addSeparator();
		entry = new JMenuItem("Alle Summen bilden");
		// The two masks are separate bits, so adding them equals OR-ing them; this binds
		// Ctrl+Shift+E, apart from Ctrl+E above.
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK));
		entry.addActionListener(mainMenu.getEditMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		editMenu.add(entry);
		editMenu.addSeparator();
		// Not registered, so the settings item stays enabled even when no file is loaded.
		entry = new JMenuItem("Einstellungen");
		entry.addActionListener(mainMenu.getEditMenuListener());
		editMenu.add(entry);

		return editMenu;
	}

	/**
	 * The items Neu, Öffnen, Zusammenfügen and Beenden are not registered and stay usable without
	 * a file; the rest are toggled with the loaded state.
	 */
	public JMenu createFileMenu() {
		JMenu fileMenu;
		JMenuItem entry;

		fileMenu = new JMenu("Datei");
		fileMenu.setMnemonic(KeyEvent.VK_D);

		entry = new JMenuItem("Neu");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getFileMenuListener());
		fileMenu.add(entry);
		entry = new JMenuItem("Öffnen");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getFileMenuListener());
		fileMenu.add(entry);
		entry = new JMenuItem("Betrieb wählen");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getFileMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		fileMenu.add(entry);

		entry = new JMenuItem("Speichern");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getFileMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		fileMenu.add(entry);
		entry = new JMenuItem("Speichern unter");
		entry.addActionListener(mainMenu.getFileMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		fileMenu.add(entry);

		entry = new JMenuItem("Schliessen");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
		entry.addActionListener(mainMenu.getFileMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		fileMenu.add(entry);

		entry = new JMenuItem("Zusammenfügen");
		// Alt+Z, which does not clash with Ctrl+Z for undo in the edit menu.
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.ALT_MASK));
		entry.addActionListener(mainMenu.getFileMenuListener());
		fileMenu.add(entry);

		fileMenu.addSeparator();

		entry = new JMenuItem("Betriebe bearbeiten");
		entry.addActionListener(mainMenu.getFileMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		fileMenu.add(entry);

		fileMenu.addSeparator();

		entry = new JMenuItem("Drucken");
		entry.addActionListener(mainMenu.getFileMenuListener());
		deactivateIfNoFileIsLoaded.add(entry);
		fileMenu.add(entry);
		fileMenu.addSeparator();
		entry = new JMenuItem("Beenden");
		entry.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
		entry.addActionListener(mainMenu.getFileMenuListener());
		fileMenu.add(entry);

		return fileMenu;
	}

	public JMenu createHelpMenu() {
		JMenu helpMenu;
		JMenuItem entry;

		helpMenu = new JMenu("Hilfe");
		helpMenu.setMnemonic(KeyEvent.VK_H);

		entry = new JMenuItem("Inhalt");
		entry.addActionListener(mainMenu.getHelpMenuListener());
		helpMenu.add(entry);
		entry = new JMenuItem("Über Plausi");
		// The command differs from the visible label, so the help listener receives "Über
		// WinPlausi" rather than "Über Plausi".
		entry.setActionCommand("Über WinPlausi");
		entry.addActionListener(mainMenu.getHelpMenuListener());
		helpMenu.add(entry);

		return helpMenu;
	}

	/**
	 * Neither zoom item is registered, so zoom is never disabled by the loaded-file state.
	 */
	public JMenu createViewMenu() {
		JMenu viewMenu;
		JMenuItem zoomIn;
		JMenuItem zoomOut;

		viewMenu = new JMenu("Ansicht");
		viewMenu.setMnemonic(KeyEvent.VK_V);

		zoomIn = new JMenuItem("Vergroessern");
		// VK_ADD and VK_SUBTRACT are the numeric keypad plus and minus keys.
		zoomIn.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_MASK));
		zoomIn.addActionListener(mainMenu.getViewMenuListener());
		viewMenu.add(zoomIn);

		zoomOut = new JMenuItem("Verkleinern");
		zoomOut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_MASK));
		zoomOut.addActionListener(mainMenu.getViewMenuListener());
		viewMenu.add(zoomOut);

		return viewMenu;
	}

	/**
	 * Always attaches the plausi listener, so it fits only the plausi menu; a null accelerator
	 * leaves the item without a shortcut.
	 */
	private JMenuItem createMenuItem(final String name, final KeyStroke accelerator, final boolean deactivateIfNoFileLoaded) {
		final JMenuItem entry = new JMenuItem(name);
		if (accelerator != null) {
			entry.setAccelerator(accelerator);
		}
		entry.addActionListener(mainMenu.getPlausiMenuListener());
		if (deactivateIfNoFileLoaded) {
			deactivateIfNoFileIsLoaded.add(entry);
		}
		return entry;
	}

	public JMenu createPlausiMenu() {
		final JMenu plausiMenu;

		plausiMenu = new JMenu("Plausi");
		plausiMenu.setMnemonic(KeyEvent.VK_P);

		// Items passed true are disabled when no file is loaded, while the false ones, such as
		// "Datei prüfen", stay usable.
		plausiMenu.add(createMenuItem("Betrieb prüfen", KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), true));
		plausiMenu.add(createMenuItem("Datei prüfen", null, false));

		plausiMenu.addSeparator();

		plausiMenu.add(createMenuItem("Fehler anzeigen", KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), true));

		plausiMenu.add(createMenuItem("Fehler Auswahl...", null, false));

		plausiMenu.add(createMenuItem("Statistik zeigen", KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), true));

		plausiMenu.add(createMenuItem("Statistik Auswahl...", null, false));

		plausiMenu.addSeparator();

		// The bare key moves forward and Ctrl with the same key moves back: F4 steps through
		// queries and F5 through variables.
		plausiMenu.add(createMenuItem("nächste Abfrage", KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), true));
		plausiMenu.add(createMenuItem("vorherige Abfrage", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK), true));

		plausiMenu.add(createMenuItem("nächste Variable", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), true));
		plausiMenu.add(createMenuItem("vorherige Variable", KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_MASK), true));

		return plausiMenu;
	}

	/**
	 * Every create method dereferences this, so it must be set before any menu is built.
	 */
	public void setMainMenu(final MainMenu mainMenu) {
		this.mainMenu = mainMenu;
	}

}
