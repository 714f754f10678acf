/*
 * Frame for managing the business list (Betriebe) of the session's current file. It has a table
 * filtered by BST and BNR prefixes, buttons to create, change, delete, import and export entries,
 * and help and close buttons. init builds the layout once on the Event Dispatch Thread. showWindow
 * optionally saves pending changes, clears the filters and the main window's selection, disables
 * the main window and reloads the table. The rows come from TableHelper as string arrays in
 * originalData. filterData derives filteredData from them, and filteredData feeds the injected
 * table model. Selected rows map back to businesses through columns 0 to 2: Buchstelle (or
 * Waldbesitzart in FSN sessions), Betriebsnummer and Land.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.constants.WinPlausiConstants.Ui;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.betrieb.WinPlausiFileService;
import de.ixreno.winplausi.core.util.FileUtil;
import de.ixreno.winplausi.ui.BetriebEditWindow;
import de.ixreno.winplausi.ui.BetriebskennungWindow;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.models.WinPlausiTableModel;
import de.ixreno.winplausi.ui.service.FileChooserService;
import de.ixreno.winplausi.ui.service.MessageDialogService;
import de.ixreno.winplausi.ui.util.TableHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Implementation des Fensters zum Bearbeiten der Betriebe, implementiert das BetriebEditWindow Interface
 * aktzeptiert Änderungen an der Liste
 * 
 *
 */
public class BetriebEditWindowImpl extends AbstractWindow implements BetriebEditWindow {

	/**
	 * Vertical gap in pixels between the buttons on the right-hand side.
	 */
	private static final int RIGID_HEIGHT = 5;

	/**
	 * Daten fuer die Tabelle
	 */
	private WinPlausiTableModel tableModel;

	/**
	 * JTabelle
	 */
	private JTable table;

	/**
	 * WindowListener zum Schließen des Fensters
	 */
	private WindowListener closeListener;
	
	/**
	 * JFileChooser fuer Import- und Export von winBetriebe
	 */
	private FileChooserService fileChooserService;

	/**
	 * reload replaces this pane entirely, so any reference to it is only valid until the next
	 * reload.
	 */
	private JScrollPane scroll;

	private BetriebskennungWindow betriebskennungWindow;

	private MainWindow mainWindow;

	private MessageDialogService messageDialogService;

	private BetriebService betriebService;

	private WinPlausiFileService winPlausiFileService;

	/**
	 * The search fields are created with the object and reused across every table rebuild. This is
	 * why their text keeps filtering after a reload until showWindow clears it.
	 */
	private JTextField bstSearchField = new JTextField("");

	private JTextField bnrSearchField = new JTextField("");

	/**
	 * Konstruktor, der das JFrame als Attribut setzt
	 */
	public BetriebEditWindowImpl() {
		setWindow(new JFrame("Betriebe bearbeiten"));
	}

	/**
	 * Initialisiert das Window
	 */
	protected void init() {

		// Initialisiert das Fenster
		super.init();

		// tableModel, betriebService and the session must already be injected, because createTable
		// uses all three here.
		getWindow().setLayout(new BorderLayout());

		// Setzt die Tabelle auf das Fenster
		table = createTable();

		scroll = new JScrollPane(table);
		// The table fills the viewport height, so an empty or short list still fills the scroll
		// area.
		table.setFillsViewportHeight(true);
		getWindow().add(createSearchPanel(), BorderLayout.NORTH);
		getWindow().add(scroll, BorderLayout.CENTER);
		getWindow().add(createRightHandButtons(), BorderLayout.EAST);
		getWindow().add(createBottomButtons(), BorderLayout.SOUTH);
		getWindow().addWindowListener(closeListener);
		getWindow().pack();
	}

	/**
	 * erzeugt das Panel fuer die Suchfelder
	 * 
	 * @return JPanel
	 */
	private JPanel createSearchPanel() {
		JLabel bstLabel = new JLabel("BST", SwingConstants.RIGHT);
		bstLabel.setPreferredSize(new Dimension(Ui.INITIAL_WIDTH_SEARCHLABELS, Ui.INITIAL_HEIGHT_SEARCHFIELDS));
		bstSearchField.setPreferredSize(new Dimension(Ui.INITIAL_WIDTH_SEARCHFIELDS, Ui.INITIAL_HEIGHT_SEARCHFIELDS));
		bstSearchField.setCaretPosition(0);
		bstSearchField.setEditable(true);
		bstSearchField.addCaretListener(new CaretListener() {

			@Override
			public void caretUpdate(CaretEvent e) {
				// Any caret change, including each typed character, re-filters from originalData.
				// The model gets the new rows and the table is repainted without rebuilding it.
				filterData();
				tableModel.setTableData(filteredData);
				table.repaint();
			}
		});
		JLabel bnrLabel = new JLabel("BNR", SwingConstants.RIGHT);
		bnrLabel.setPreferredSize(new Dimension(Ui.INITIAL_WIDTH_SEARCHLABELS, Ui.INITIAL_HEIGHT_SEARCHFIELDS));
		bnrSearchField.setPreferredSize(new Dimension(Ui.INITIAL_WIDTH_SEARCHFIELDS, Ui.INITIAL_HEIGHT_SEARCHFIELDS));
		bnrSearchField.setCaretPosition(0);
		bnrSearchField.setEditable(true);
		bnrSearchField.addCaretListener(new CaretListener() {

			@Override
			public void caretUpdate(CaretEvent e) {
				// Same filtering as the BST field, so the two filters always combine.
				filterData();
				tableModel.setTableData(filteredData);
				table.repaint();
			}
		});
		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		searchPanel.add(bstLabel);
		searchPanel.add(bstSearchField);
		searchPanel.add(bnrLabel);
		searchPanel.add(bnrSearchField);
		return searchPanel;
	}

	/**
	 * Holds the unfiltered rows. createTable replaces it on every call, so the initial 1x1 array
	 * lasts only until the first table is built.
	 */
	private String[][] originalData = new String[1][1];

	private String[][] filteredData = {};

	/**
	 * A row is kept when column 0 starts with the trimmed BST text and column 1 starts with the
	 * trimmed BNR text. An empty filter matches every row, because startsWith("") is true.
	 * Example: with BST "12", the row {"123","4567",...} is kept and {"212",...} is dropped.
	 */
	private void filterData() {
		String filterBst = bstSearchField.getText().trim();
		String filterBnr = bnrSearchField.getText().trim();
		List<String[]> filteredList = new ArrayList<>();
		// With no rows, or an empty first row, the result is an empty array. Every row that is
		// checked needs at least two columns.
		if (originalData.length > 0 && originalData[0].length > 0) {
			for (String[] line : originalData) {
				if (line[0].startsWith(filterBst) && line[1].startsWith(filterBnr)) {
					filteredList.add(line);
				}
			}
		}
		filteredData = filteredList.toArray(new String[0][0]);
	}

	/**
	 * Erzeugt die Tabelle mit den (gefilterten) Betriebsdaten
	 * 
	 * @return Tabelle
	 */
	private JTable createTable() {
		// Every call re-reads the data from the session, so a rebuilt table reflects the current
		// file. Filtering is reapplied with the current search text.
		originalData = TableHelper.getBetriebEditTableData(getSession(), betriebService);
		filterData();
		// When rows exist, sorting is enabled, column reordering is locked and the first row is
		// selected. This lets Ändern and Exportieren work without a click. An empty table gets no
		// sorter and no selection.
		if (filteredData.length > 0) {
			tableModel.setTableData(filteredData);
			table = new JTable(tableModel);
			table.setAutoCreateRowSorter(true);
			table.getTableHeader().setReorderingAllowed(false);
			table.setRowSelectionInterval(0, 0);
			table.changeSelection(0, 0, false, false);
			table.repaint();
		} else {
			tableModel.setTableData(filteredData);
			table = new JTable(tableModel);
		}
		return table;
	}

	private JPanel createBottomButtons() {
		JButton helpButton = new JButton("Hilfe");
		helpButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					FileUtil.openFileWithDefaultEditor("Hilfe.pdf");
				} catch (IOException e1) {
					messageDialogService.showError("Fehler", "Beim Laden der angegebenen Datei ist ein Fehler aufgetreten");
				}
			}
		});
		JButton closeButton = new JButton("Schliessen");
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The frame is hidden first. close then stops the auto save and disposes it.
				getWindow().setVisible(false);
				close();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(helpButton);
		buttonPanel.add(closeButton);
		return buttonPanel;
	}

	/**
	 * Panel fuer die Button
	 * 
	 * @return Panel
	 */
	private JPanel createRightHandButtons() {
		// Button Panel erstellen
		JButton newButton = new JButton("Neu");
		newButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		// An unbounded maximum width lets BoxLayout stretch the button to the panel width. All
		// buttons use newButton's height, so they line up equally.
		newButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, newButton.getMaximumSize().height));
		newButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				betriebskennungWindow.showWindow(false);
			}
		});
		JButton changeButton = new JButton("Ändern");
		changeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		changeButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, newButton.getMaximumSize().height));
		changeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Ändern needs a selected row. Without one, only a warning is shown.
				Betrieb selected = getSelectedBetrieb();
				if (selected != null) {
					betriebskennungWindow.showWindow(selected);
				} else {
					messageDialogService.showWarning("Kein Betrieb ausgewählt", "Bitte wählen Sie einen Betrieb");
				}
			}
		});
		JButton deleteButton = new JButton("Löschen");
		deleteButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		deleteButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, newButton.getMaximumSize().height));
		deleteButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				removeSelectedBetrieb();
			}
		});
		JButton importButton = new JButton("Importieren");
		importButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		importButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, newButton.getMaximumSize().height));
		importButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				importBetriebe();
			}
		});
		JButton exportButton = new JButton("Exportieren");
		exportButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		exportButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, newButton.getMaximumSize().height));
		exportButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));
		buttonPanel.add(newButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(0, RIGID_HEIGHT)));
		buttonPanel.add(changeButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(0, RIGID_HEIGHT)));
		buttonPanel.add(deleteButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(0, RIGID_HEIGHT)));
		buttonPanel.add(importButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(0, RIGID_HEIGHT)));
		buttonPanel.add(exportButton);
		return buttonPanel;
	}

	/**
	 * import von Betrieben durchfuehren
	 */
	private void importBetriebe() {
		// The work is queued on the Event Dispatch Thread. After the chooser returns, the table is
		// rebuilt, reload swaps in a fresh scroll pane with current data, and the main window's
		// title is refreshed.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				fileChooserService.openImportFileChooser();
				scroll.remove(table);
				table = createTable();
				scroll.add(table);
				reload();
				mainWindow.changeWindowTitle();
			}
		});
	}

	/**
	 * export von Betrieben durchfuehren
	 */
	private void export() {
		// These are view indices. findSelectedBetriebsSchluessel converts them to model rows.
		int[] rows = table.getSelectedRows();
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(null, "Bitte wählen Sie einen oder mehrere Betriebe aus, die Sie exportieren möchten",
					"Betriebe auswählen", JOptionPane.WARNING_MESSAGE);
			return;
		} else {
			fileChooserService.openExportFileChooser(findSelectedBetriebsSchluessel(rows));
		}
	}

	/**
	 * sucht nach allen ausgewählten Betrieben, ermittelt ihre Schluessel und legt diese in einer Liste ab
	 * 
	 * @param rows
	 *            ausgewählte Betriebe
	 * @return Liste aller Beitriebsschluessel der ausgewählten Betriebe
	 */
	private List<BetriebsSchluessel> findSelectedBetriebsSchluessel(int[] rows) {
		List<BetriebsSchluessel> selectedBetriebe = new ArrayList<>();
		int betriebsnummer;
		int land;
		int buchstelle;
		BetriebsSchluessel schluessel;
		// suche alle ausgewählten Betriebe
		for (int i = 0; i < rows.length; i++) {
			// convertRowIndexToModel is needed because the sorter can reorder rows. For example,
			// view row 0 after a descending sort may be model row 5. A cell that is not numeric
			// makes parseInt throw a NumberFormatException.
			betriebsnummer = Integer.parseInt((String) table.getModel().getValueAt(table.convertRowIndexToModel(rows[i]), 1));
			land = Integer.parseInt((String) table.getModel().getValueAt(table.convertRowIndexToModel(rows[i]), 2));
			// Column 0 holds the Waldbesitzart in FSN sessions and the Buchstelle otherwise, so
			// the key type follows the session.
			if (getSession().isFsnSession()) {
				int waldBesitzArt = Integer.parseInt((String) table.getModel().getValueAt(table.convertRowIndexToModel(rows[i]), 0));
				schluessel = BetriebsSchluessel.createFsnSchluessel(betriebsnummer, waldBesitzArt, land);
			} else {
				buchstelle = Integer.parseInt((String) table.getModel().getValueAt(table.convertRowIndexToModel(rows[i]), 0));
				schluessel = BetriebsSchluessel.createWinSchluessel(betriebsnummer, buchstelle, land);
			}
			selectedBetriebe.add(schluessel);
		}
		return selectedBetriebe;
	}

	/**
	 * finde ausgewaehlten Betrieb und entferne diesen aus der Liste und der Datei
	 */
	private void removeSelectedBetrieb() {
		Betrieb betrieb;
		int[] rows = table.getSelectedRows();
		// pruefe ob min. ein Betrieb ausgewählt wurde
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(null, "Bitte wählen Sie einen oder mehrere Betriebe aus, die Sie löschen möchten",
					"Zu löschende Betriebe auswählen", JOptionPane.WARNING_MESSAGE);
			return;
		} else {
			int reply = JOptionPane.showConfirmDialog(null, "Sollen die ausgewählten Betriebe wirklich gelöscht werden?",
					"Betriebe löschen?", JOptionPane.YES_NO_OPTION);
			if (reply == JOptionPane.YES_OPTION) {
				try {
					// Each key is resolved in the current file, dropped from the session's key
					// cache and removed through the service. The file is saved once after all
					// deletions. Any exception stops the remaining deletions and shows its
					// message, and the table is still reloaded.
					for (BetriebsSchluessel selected : findSelectedBetriebsSchluessel(rows)) {
						betrieb = getSession().getCurrentFile().getBetrieb(selected);
						getSession().removeBetriebFromSchluesselCache(betrieb);
						betriebService.removeBetrieb(betrieb);
					}
					winPlausiFileService.saveFile(getSession().getCurrentFile());
				} catch (Exception e) {
					messageDialogService.showError("Fehler", e.getMessage());
				}
				reload();
				mainWindow.changeWindowTitle();
			}
		}
	}

	/**
	 * Zeigt das Fenster an
	 */
	@Override
	public void showWindow() {
		boolean showWindow = true;
		// Yes saves and then opens. No opens without saving. Cancel, or closing the dialog, keeps
		// the window closed. A failed save shows an error but still opens the window.
		if (getSession().getCurrentFile().isOpenChanges()) {
			int reply = JOptionPane.showConfirmDialog(null, "Möchten Sie die Änderungen speichern?", "Änderungen speichern?",
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (reply == JOptionPane.YES_OPTION) {
				try {
					winPlausiFileService.saveFile(getSession().getCurrentFile());
				} catch (IOException e) {
					messageDialogService.showError("Fehler", "Beim Speichern der Datei ist ein Fehler aufgetreten");
				}
			} else if (reply != JOptionPane.NO_OPTION) {
				showWindow = false;
			}
		}
		if (showWindow) {
			// Remove the filters before showing the whole table again
			bnrSearchField.setText("");
			bstSearchField.setText("");
			// back to empty MainWindow
			mainWindow.hideMainTable();
			// delete selection
			getSession().setSelectedBetrieb(null);
			mainWindow.getToolBar().setPageSelectionValues(null);
			mainWindow.getWindow().setEnabled(false);
			reload();
			getWindow().setVisible(true);
		}
	}

	/**
	 * Tabelle neu laden
	 */
	@Override
	public void reload() {
		// The old scroll pane is removed and a new table and pane are built. revalidate is needed
		// so the layout picks up the replaced center component.
		getWindow().remove(scroll);
		table = createTable();
		scroll = new JScrollPane(table);
		getWindow().add(scroll, BorderLayout.CENTER);
		getWindow().revalidate();
	}

	/**
	 * Gibt den ausgewählten Betrieb zurück
	 * 
	 * @return Betrieb Daten des ausgewählten Betriebes
	 */
	@Override
	public Betrieb getSelectedBetrieb() {
		// Both a row and a column must be selected, which createTable's changeSelection(0, 0)
		// ensures for a non-empty table. Otherwise the method returns null.
		if ((table.getSelectedRow() > -1) && (table.getSelectedColumn() > -1)) {
			Betrieb selected;
			// Betriebsinformationen auslesen
			int betriebsnummer = Integer.parseInt((String) table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 1));
			int land = Integer.parseInt((String) table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 2));
			if (getSession().isFsnSession()) {
				int waldBesitzArt = Integer.parseInt((String) table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 0));
				selected = getSession().getCurrentFile().getFsnBetriebByCharacteristics(waldBesitzArt, betriebsnummer, land);
			} else {
				int buchstelle = Integer.parseInt((String) table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 0));
				selected = getSession().getCurrentFile().getWinBetriebByCharacteristics(buchstelle, betriebsnummer, land);
			}
			return selected;
		} else {
			return null;
		}
	}

	/**
	 * Setzt das WinPlausiTableModel als Attribut
	 * 
	 * @param tableModel
	 */
	public void setTableModel(WinPlausiTableModel tableModel) {
		// This single model instance backs every table that createTable builds. Each rebuild only
		// replaces its data.
		this.tableModel = tableModel;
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
	 * Setzt den FileChooserService fuer Import und Export von Betrieben
	 * 
	 * @param fileChooserService
	 *            FileChooserService
	 */
	public void setFileChooserService(FileChooserService fileChooserService) {
		this.fileChooserService = fileChooserService;
	}

	/**
	 * Setzt das Betriebskennung-Fenster zum anlegen und bearbeiten als Attribut
	 * 
	 * @param betriebskennungWindow
	 */
	public void setBetriebskennungWindow(BetriebskennungWindow betriebskennungWindow) {
		this.betriebskennungWindow = betriebskennungWindow;
	}

	@Override
	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}

	/**
	 * Setzt das MainFenster als Attribut
	 * 
	 * @param mainWindow
	 */
	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public void setBetriebService(BetriebService betriebService) {
		this.betriebService = betriebService;
	}

	public void setWinPlausiFileService(WinPlausiFileService winPlausiFileService) {
		this.winPlausiFileService = winPlausiFileService;
	}

}
