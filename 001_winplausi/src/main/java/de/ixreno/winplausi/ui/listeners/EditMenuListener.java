/*
 * Dispatches the edit menu's commands, matched by their exact German labels, to operations on the
 * main window's table. Undo and redo go through the undo-tracking table model. Clipboard actions
 * go to the open cell editor's listener while a cell is being edited, and otherwise to the
 * window's cut/copy/paste adapter. Select-all and delete are replayed as synthetic key presses
 * into the focused table. Sum calculation collects formula variables, lets the shell compute them,
 * stores the returned business and redraws the form.
 */
package de.ixreno.winplausi.ui.listeners;

import de.ixreno.winplausi.core.Shell;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Spaltenueberschrift;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.VariablenPlan;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.VariablenPlanService;
import de.ixreno.winplausi.core.util.FileLoaderException;
import de.ixreno.winplausi.core.util.Logger;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.SettingsWindow;
import de.ixreno.winplausi.ui.adapters.CutCopyPasteAdapter;
import de.ixreno.winplausi.ui.components.ValidatingOpenChangeCellEditor;
import de.ixreno.winplausi.ui.impl.SettingsWindowImpl;
import de.ixreno.winplausi.ui.models.MainTableModel;
import de.ixreno.winplausi.ui.models.UndoManagerTableModel;
import de.ixreno.winplausi.ui.service.MessageDialogService;
import de.ixreno.winplausi.ui.util.TableHelper;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;

import org.springframework.util.StringUtils;

public class EditMenuListener implements ActionListener {

	private MainWindow mainWindow;
	private SettingsWindow settingsWindow;
	private Shell shell;
	private WinPlausiSession session;
	private MessageDialogService messageDialogService;
	private CutCopyPasteAdapter ccpa;
	private BetriebService betriebService;
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Re-read from the main window on every action, so paste, cut and copy always use the
		// window's current adapter; mainWindow must therefore be set before the first action.
		ccpa = (CutCopyPasteAdapter) mainWindow.getCutCopyPasteAdapter();
		try {
			// Built before the switch, so an AWTException from creating it aborts every command,
			// not only the key-press ones, and shows the error dialog instead.
			Robot robot = new Robot();
			// A command without a matching case falls through and does nothing.
			switch(e.getActionCommand()) {
				case "Einstellungen" : 
					settingsWindow = new SettingsWindowImpl(mainWindow);
					settingsWindow.showWindow();
					break;				
				case "Rückgängig" :
					System.out.println("MENU_ITEM_UNDO");
					undo();
					break;
				case "Wiederherstellen" :
					System.out.println("MENU_ITEM_REDO");
					redo();
					break;
				case "Kopieren" : 
					copy();
					break;
				case "Ausschneiden" : 
					cut();
					break;
				case "Einfügen" : 
					paste();
					break;	
				case "Alles auswählen" : 
					// Focus comes first so the synthetic Ctrl+A reaches the table's own key
					// binding; Control is pressed before A and released after it, like a real
					// chord.
					mainWindow.getMainTable().requestFocusInWindow();
					robot.keyPress(KeyEvent.VK_CONTROL);
					robot.keyPress(KeyEvent.VK_A);
					robot.keyRelease(KeyEvent.VK_A);
					robot.keyRelease(KeyEvent.VK_CONTROL);
					break;
				case "Löschen" : 
					mainWindow.getMainTable().requestFocusInWindow();
					robot.keyPress(KeyEvent.VK_DELETE);
					robot.keyRelease(KeyEvent.VK_DELETE);
					break;
				case "Vorjahresdaten" : 
					uebernehmeVorjahresdaten();
					break;
				case "Summe(n) bilden" : 
					calculate();
					break;
				case "Alle Summen bilden" : 
					calculateAllForms();
					break;			
			}
		} catch (AWTException e1) {
			messageDialogService.showError("Fehler", "Die Aktion konnte nicht durchgeführt werden");
		}
	}
	
	private void redo() {
		// Casts the table's model to the undo-tracking wrapper; undo makes the same assumption,
		// and the canRedo check means an empty redo history is silently ignored.
		UndoManagerTableModel manager = (UndoManagerTableModel) mainWindow.getMainTable().getModel();
		if (manager.canRedo()) {
			manager.redo();
		}
	}

	private void undo() {
		UndoManagerTableModel manager = (UndoManagerTableModel) mainWindow.getMainTable().getModel();
		if (manager.canUndo()) {
			manager.undo();
		}
	}

	/**
	 * Kopiert die Daten eines Vorjahresbetriebes in den aktuellen Betrieb
	 */
	private void uebernehmeVorjahresdaten() {
		mainWindow.uebernehmeVorjahresdaten();		
	}

	private void paste() {
		JTable mainTable = mainWindow.getMainTable();
		// While a cell is being edited the paste goes into that editor; otherwise the adapter
		// receives the first selected row and column, each -1 when nothing is selected.
		if (mainTable.isEditing()) {
			ValidatingOpenChangeCellEditor vc = (ValidatingOpenChangeCellEditor) mainWindow.getTableCellEditor();
			vc.getCutCopyListener().paste();
		} else {
			ccpa.paste(mainTable.getSelectedRow(), mainTable.getSelectedColumn());	
		}
		
	}

	private void cut() {
		JTable mainTable = mainWindow.getMainTable();
		// Cut and copy share the same entry points; only the command string "Cut" or "Copy" tells
		// them apart.
		ActionEvent cut = new ActionEvent(mainTable, ActionEvent.ACTION_PERFORMED, "Cut");
		if (mainTable.isEditing()) {
			ValidatingOpenChangeCellEditor vc = (ValidatingOpenChangeCellEditor) mainWindow.getTableCellEditor();
			vc.getCutCopyListener().cutCopy(cut);
		} else {
			ccpa.executeCutCopyAction(mainTable.getSelectedRowCount(), mainTable.getSelectedRows(), 
					mainTable.getSelectedColumnCount(), mainTable.getSelectedColumns(), cut);
		}
		// Marks the file as changed after either path, even when nothing was selected.
		session.getCurrentFile().setOpenChanges(true);
	}

	private void copy() {
		JTable mainTable = mainWindow.getMainTable();
		ActionEvent copy = new ActionEvent(mainTable, ActionEvent.ACTION_PERFORMED, "Copy");
		if (mainTable.isEditing()) {
			ValidatingOpenChangeCellEditor vc = (ValidatingOpenChangeCellEditor) mainWindow.getTableCellEditor();
			vc.getCutCopyListener().cutCopy(copy);
		} else {
			ccpa.executeCutCopyAction(mainTable.getSelectedRowCount(), mainTable.getSelectedRows(), 
					mainTable.getSelectedColumnCount(), mainTable.getSelectedColumns(), copy);
		}
	}

	/**
	 * Collects the formula variables behind every selected cell and calculates them in one pass.
	 * Example: with rows 3 and 4 and columns 0 and 2 selected, only cells (3,2) and (4,2) are
	 * examined, because column index 0 is never matched against a heading.
	 */
	private void calculate() {
		JTable mainTable = mainWindow.getMainTable();
		int[] selectedRows = mainTable.getSelectedRows();
		int[] selectedCols = mainTable.getSelectedColumns();
		MainTableModel mainTableModel = (MainTableModel) UndoManagerTableModel.getOriginalModel();
		List<Variable> varsToCalculate = new ArrayList<Variable>();
		for (int i = 0; i < selectedRows.length; i++) {
			for (int j = 0; j < selectedCols.length; j++) {
				Zeile selectedRow = mainTableModel.getRowMappings().get(selectedRows[i]);
				if (selectedCols[j] > 0) {
					Spaltenueberschrift selectedColHeading = TableHelper.getMainTableColumnHeadersForForm(session.getSelectedForm())[selectedCols[j]];				
					//find data variable which is to be calculated of selected row and col
					Iterator<Variable> varIt = selectedRow.getVariablen().iterator();
					while (varIt.hasNext()) {
						Variable current = varIt.next();
						// Suffix match: a variable qualifies when its name ends with the heading's
						// name, so several variables of one row can match a single column.
						if (current.getName().endsWith(selectedColHeading.getName())) {
							// Spring's hasText rejects null, empty and whitespace-only formulas,
							// so variables without a real formula are left out.
							if (StringUtils.hasText(current.getFormel())) {
								varsToCalculate.add(current);
							}
						}
					}
				}
			}
		}
		// Discards any uncommitted cell edit before calculating; calculateAllForms does the same
		// before its own run.
		mainWindow.getTableCellEditor().cancelCellEditing();
		calculateForVariableList(varsToCalculate);
	}

	private void calculateForVariableList(List<Variable> list) {
		try {
			Logger.debug("calculateForVariableList="+list);
			// The shell returns the recalculated business, which replaces the session's selection
			// and is stored before the file is marked changed and the form redrawn. When a
			// FileLoaderException is thrown, the remaining steps are skipped and only the error
			// dialog appears.
			session.setSelectedBetrieb(shell.calculate(session.getCurrentEditor(), session.getSelectedBetrieb(), list));
			betriebService.storeBetrieb(session.getSelectedBetrieb());
			Logger.debug("calculateForVariableList 2");
			session.getCurrentFile().setOpenChanges(true);
			Logger.debug("calculateForVariableList 3");
			mainWindow.updateCurrentForm();
			Logger.debug("calculateForVariableList 4");
		} catch (FileLoaderException fle) {
			messageDialogService.showError("Fehler", "Das Regelwerk f\u00dcr das angegebene Wirtschaftsjahr konnte nicht gefunden werden.");
		}
	}

	private void calculateAllForms() {
		// Takes every variable with a formula from the current editor's variable plan, ignoring
		// the table selection.
		VariablenPlan variablenPlan = VariablenPlanService.getVariablenPlan(session.getCurrentEditor());
		List<Variable> variables = new ArrayList<Variable>(variablenPlan.getVariablesWithFormula().values());
		mainWindow.getTableCellEditor().cancelCellEditing();
		calculateForVariableList(variables);			
	}

	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}

	public void setSession(WinPlausiSession session) {
		this.session = session;
	}
	
	public void setShell(Shell shell) {
		this.shell = shell;
	}
	
	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}
	
	public void setSettingsWindow(SettingsWindow settingsWindow) {
		this.settingsWindow = settingsWindow;
	}

	public void setBetriebService(BetriebService betriebService) {
		this.betriebService = betriebService;
	}

}
