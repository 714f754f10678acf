/*
 * Shows a table of the betriebe held in the session's key cache, lets the user pick one and makes
 * it the session's selected betrieb. showWindow disables the main window, rebuilds the table from
 * the cache and selects the first row. Ok reads the first three cells of the selected row back,
 * looks up the matching Betrieb in the current file and loads it into the session, toolbar and
 * result bar. tableModel, mainWindow, the mouse listener and the progress bar window come in
 * through setters, and init, createTable and the close paths read them, so the setters must run
 * before the window is initialised.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.Shell;
import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsKennung;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.VariablenPlan;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.VariablenPlanService;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.FileLoaderException;
import de.ixreno.winplausi.core.util.ObjectCompressionUtil;
import de.ixreno.winplausi.ui.BetriebSelectionWindow;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.ProgressBarWindow;
import de.ixreno.winplausi.ui.listeners.EnableMainWindowOnCloseListener;
import de.ixreno.winplausi.ui.models.WinPlausiTableModel;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * This Window shows a table of the betriebe from the session's key cache and lets the user
 * select one of them.
 */
public class BetriebSelectionWindowImpl extends AbstractWindow implements BetriebSelectionWindow {
	
	/**
	 * Formats a betrieb's last check time as weekday, month, day, time and year in the default
	 * locale.
	 */
	private static final SimpleDateFormat CHECK_DATE_FORMAT = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");
	
	private MainWindow mainWindow;
	private WinPlausiTableModel tableModel;					// the table model holding the betrieb rows
	
	private JTable table;									// this table is the dialog control table
	private JScrollPane scrollPane;							// rendered by a JScrollPane

	/**
	 * Attached to each table that createTable builds from a non-empty cache.
	 */
	private MouseListener betriebSelectionTableMouseListener;
	
	/**
	 * Disposed on every way out of the window: Ok, Abbruch and closing the frame.
	 */
	private ProgressBarWindow progressBarWindow;
	
	private MessageDialogService messageDialogService;
	
	private JButton okButton;
	
	private Shell shell;
	
	private BetriebService betriebService;
	
	/**
	 * default constructor creating the window frame
	 */
	public BetriebSelectionWindowImpl() {
		setWindow(new JFrame("Betrieb wählen"));
	}
	
	/**
	 * @see de.ixreno.winplausi.ui.impl.AbstractWindow#init()
	 */
	@Override
	protected void init() {
		super.init();
		getWindow().setLayout(new BorderLayout());
		table = createTable();
		scrollPane = new JScrollPane(table);
		table.setFillsViewportHeight(true);
		getWindow().add(scrollPane, BorderLayout.CENTER);
		
		getWindow().add(createButtons(), BorderLayout.SOUTH);
		
		// Closing the frame disposes the progress bar first, then hands over to the listener,
		// which was given mainWindow.
		getWindow().addWindowListener(new EnableMainWindowOnCloseListener(mainWindow) {
			
			@Override
			public void windowClosing(WindowEvent e) {
				closeProgressBar();
				super.windowClosing(e);
			}
		});
		
		// Sizes the frame to the table built at init; reload adds a new table but does not pack
		// again.
		getWindow().pack();
	}
	
	/**
	 * With a null or empty cache this returns a bare JTable with no model rows, sorter or mouse
	 * listener. Otherwise the shared tableModel gets one row per cache entry: column 0 is the
	 * Buchstelle (or Waldbesitzart), 1 the Betriebsnummer, 2 the Land, then the check columns.
	 * getSelectedBetrieb reads columns 0 to 2 back by position, so their order must not change.
	 */
	private JTable createTable() {
		if (getSession().getSchluesselCache() == null || getSession().getSchluesselCache().isEmpty()) {
			table = new JTable();
			return table;
		}
			
		// Replaces the model's data with a new grid of cache size by model column count, so rows
		// left over from the last build disappear.
		tableModel.setTableData(new String[getSession().getSchluesselCache().size()][tableModel.getColumnCount()]);
		Iterator<byte[]> iterator = getSession().getSchluesselCache().iterator();
		byte[] currentBytes;
		int row = 0;
		int col;
		BetriebsKennung currentKennung;
		while (iterator.hasNext()) {
			col = 0;
			currentBytes = iterator.next();
			// Each cache entry is a compressed, serialized BetriebsKennung.
			currentKennung = (BetriebsKennung) ObjectCompressionUtil.uncompressObject(currentBytes);
			// FSN sessions identify a betrieb by Waldbesitzart instead of Buchstelle, and
			// getSelectedBetrieb makes the same choice when it reads column 0.
			if (getSession().isFsnSession()) {
				tableModel.setValueAt(DataUtil.enrichBuchstelle(currentKennung.getWaldBesitzArt()), row, col++);
			} else {
				tableModel.setValueAt(DataUtil.enrichBuchstelle(currentKennung.getBuchstelle()), row, col++);
			}
			
			tableModel.setValueAt(DataUtil.enrichBetriebsNummer(currentKennung.getBetriebsnummer()), row, col++);
			tableModel.setValueAt(Integer.toString(currentKennung.getLand()), row, col++);
			addErrorInformation(currentKennung, row, col);
			row++;
		}
		
		table = new JTable(tableModel);
		// Sorting means view rows can differ from model rows, which is why getSelectedBetrieb
		// converts the index.
		table.setAutoCreateRowSorter(true);
		table.getTableHeader().setReorderingAllowed(false);
		table.addMouseListener(betriebSelectionTableMouseListener);
		return table;
	}
	
	private void addErrorInformation(BetriebsKennung kennung, int row, int column) { // add the columns for checking results. Missing values
																					// are shown as empty cells.		
		int col = column;
		// lastCheck is in seconds and is scaled to milliseconds before it is formatted.
		if (kennung.getLastCheck() != null) {
			Date checkDate = new Date(kennung.getLastCheck().longValue() * WinPlausiConstants.SECONDS_TO_MILLIS);
			tableModel.setValueAt(CHECK_DATE_FORMAT.format(checkDate), row, col++);
		} else {
			tableModel.setValueAt("", row, col++);
		}
		
		if (kennung.getFehlerKennzeichen() != null) {
			tableModel.setValueAt(kennung.getFehlerKennzeichen().toPlainString(), row, col++);
		} else {
			tableModel.setValueAt("", row, col++);
		}
		
		// A count of -1 or lower means no value and gives an empty cell, while 0 shows as "0".
		if (kennung.getCountMajor() > -1) {
			tableModel.setValueAt(Integer.toString(kennung.getCountMajor()), row, col++);
		} else {
			tableModel.setValueAt("", row, col++);
		}
		
		if (kennung.getCountMinor() > -1) {
			tableModel.setValueAt(Integer.toString(kennung.getCountMinor()), row, col++);
		} else {
			tableModel.setValueAt("", row, col++);
		}		
	}

	private JPanel createButtons() {
		okButton = new JButton("Ok");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// getSelectedBetrieb returns null when nothing is selected, and loadBetrieb then
				// shows a message and keeps this window open. The progress bar is disposed in both
				// cases.
				loadBetrieb(getSelectedBetrieb());
				
				closeProgressBar();
			}
		});
		
		JButton cancelButton = new JButton("Abbruch");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The frame is only hidden, not disposed, so showWindow can show it again.
				mainWindow.getWindow().setEnabled(true);
				getWindow().setVisible(false);
				closeProgressBar();
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		return buttonPanel;
	}
	
	@Override
	public void loadBetrieb(Betrieb betrieb) {
		if (betrieb != null) {
			getSession().setSelectedBetrieb(betrieb);
			// FSN and FIS sessions use the first editor, otherwise the editor depends on the rechtsform
			if (!getSession().isFsnSession() && !getSession().isFisSession()) {
				getSession().setCurrentEditor(VariablenPlanService.getEditorFromRechtsform(getSession()
							.getActiveBereich(), getSession().getSelectedBetrieb().getSchluessel().getRechtsform()));
			} else {
				// Takes the first editor of the active Bereich, so that list must not be empty for
				// FSN and FIS sessions.
				getSession().setCurrentEditor(getSession().getActiveBereich().getEditoren().get(0));
			}
			mainWindow.getToolBar().setPageSelectionValues(betrieb.getSchluessel());
			mainWindow.getWindow().setEnabled(true);
			getWindow().setVisible(false);
			mainWindow.getResultBar().loadResults(getSession().getCurrentFile().getErrorsForBetrieb(betrieb));
            mainWindow.hideResultPane();
		} else {
			messageDialogService.showPlainMessage("Kein Betrieb ausgewählt", "Bitte wählen Sie einen Betrieb");
		}
	}

	@SuppressWarnings("unused")
	private void calculateAllForms() {
		System.err.println("calculateAllForms");
		VariablenPlan variablenPlan = VariablenPlanService.getVariablenPlan(session.getCurrentEditor());
		List<Variable> variables = new ArrayList<Variable>(variablenPlan.getVariablesWithFormula().values());
		if (getSession().getSelectedBetrieb().getSchluessel().getRechtsform() != 0) {
			calculateForVariableList(variables);
		} else {
			JOptionPane.showMessageDialog(null, "Rechtsform 0 in Datei \n    " + getSession().getCurrentFile().getFile() + ".\n Es erfolgte keine Berechnung, da die Rechtsform 0 ist.", "Rechtsform ist 0.!", JOptionPane.WARNING_MESSAGE);
		}
	}

    private void calculateForVariableList(List<Variable> list) {
        try {
            session.setSelectedBetrieb(this.shell.calculate(this.session.getCurrentEditor(), this.session.getSelectedBetrieb(), list));
            JTable mainTable = this.mainWindow.getMainTable();
            mainTable.getSelectionModel().removeSelectionInterval(0, mainTable.getRowCount());
            this.betriebService.storeBetrieb(this.session.getSelectedBetrieb());
            this.session.getCurrentFile().setOpenChanges(true);
            this.mainWindow.updateCurrentForm();
        } catch (FileLoaderException fle) {
            messageDialogService.showError("Fehler", "Das Regelwerk fÜr das angegebene Wirtschaftsjahr konnte nicht gefunden werden.");
        }
    }
	
	/**
	 * Ensure that all relevant Swing-Components of the Window are shown. 
	 */
	@Override
	public void showWindow() {
		final BetriebSelectionWindowImpl self = this;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				self.mainWindow.getWindow().setEnabled(false);
				self.reload();
				self.getWindow().setVisible(true);
				self.table.setRowSelectionAllowed(true);
				if (self.table.getRowCount() > 0) {
					self.table.setRowSelectionInterval(0, 0);
					self.table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
				}
				// Puts keyboard focus on Ok, so the preselected first row can be confirmed at
				// once.
				self.okButton.requestFocus();
			}
		});
		
	}
	
	/**
	 * reload table 
	 */
	@Override
	public void reload() {
		getWindow().remove(scrollPane);
		getWindow().revalidate();
		table = createTable();
		scrollPane = new JScrollPane(table);
		scrollPane.revalidate();
		table.setFillsViewportHeight(true);
		getWindow().add(scrollPane, BorderLayout.CENTER);
	}
	
	@Override
	public Betrieb getSelectedBetrieb() {
		if (table.getSelectedRow() > -1 && table.getSelectedColumn() > -1) {
			int betriebsnummer = Integer.parseInt((String)table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 1));
			int land = Integer.parseInt((String)table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 2));
			Betrieb selected;
			if (getSession().isFsnSession()) {
				int waldBesitzArt = Integer.parseInt((String)table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 0));
				selected = getSession().getCurrentFile().getFsnBetriebByCharacteristics(waldBesitzArt, betriebsnummer, land);
			} else {
				int buchstelle = Integer.parseInt((String)table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 0));
				selected = getSession().getCurrentFile().getWinBetriebByCharacteristics(buchstelle, betriebsnummer, land);
			}
			return selected;
		} else {
			return null;
		}
	}

	public void setBetriebSelectionTableMouseListener(
			MouseListener betriebSelectionTableMouseListener) {
		this.betriebSelectionTableMouseListener = betriebSelectionTableMouseListener;
	}

	public void setTableModel(WinPlausiTableModel tableModel) {
		this.tableModel = tableModel;
	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	@Override
	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}

	/**
	 * Closing through this class's own handler also disposes the progress bar before the inherited
	 * handling.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		closeProgressBar();
		super.windowClosing(e);
	}
	
	/**
	 * Needs progressBarWindow to be set, because every close path calls this.
	 */
	private void closeProgressBar() {
		progressBarWindow.dispose();
	}

	public void setProgressBarWindow(ProgressBarWindow progressBarWindow) {
		this.progressBarWindow = progressBarWindow;
	}
	
	public void setShell(Shell shell) {
        this.shell = shell;
	}

    public void setBetriebService(BetriebService betriebService) {
        this.betriebService = betriebService;
    }
}
