/*
 * Backs the main grid with a two-dimensional value array and a map from row index to the Zeile
 * behind that row; setValueAt fills the map whenever it receives a Zeile. Column 0 holds row
 * descriptions. Headers, editability and the optional and formula flags are worked out on demand
 * by matching column heading numbers against variable names. Those names are read as a code before
 * the first 's' and a column number after it. selectVariableByName finds a variable across the
 * forms, switches forms if needed, rebuilds the table in a SwingWorker and then selects the cell.
 * The session, main window, dialog service and table data must be set first.
 */
package de.ixreno.winplausi.ui.models;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Spaltenueberschrift;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.core.util.Logger;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.service.MessageDialogService;
import de.ixreno.winplausi.ui.util.TableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class MainTableModel extends WinPlausiTableModel {

	private static final long	serialVersionUID	= 7694739886103243528L;

	/**
	 * Gives access to the tool bar's form combo box, the table rebuild and cell selection.
	 */
	private MainWindow			mainWindow;
	
	/** Das Objekt-Array, welches die sichtbare Table der WinPlausi-Oberflaeche enthaelt. */
	private Object[][] tableData;

	/** Die Mappings der Zeilennummern zu den zugrunde liegenden POJO Zeilen. */
	private Map<Integer,Zeile> rowMappings = new HashMap<Integer,Zeile>();

	/** Liefert die Session. */
	private WinPlausiSession session;

	/**
	 * Shows the "not in view" warning when a search fails, so it must be set before any search
	 * runs.
	 */
	private MessageDialogService messageDialogService;

	/**
	 * Returns the first variable in the row's list whose name ends with the heading number, and
	 * only when the window's table model reports the cell as editable. For example, heading 5
	 * matches "0004s05". Throws if the row has no mapping.
	 */
	public Variable getVariableByRowAndColumn(int row, int col) {
		List<Variable> vars = rowMappings.get(row).getVariablen();
		Spaltenueberschrift colHeading = TableHelper.getMainTableColumnHeadersForForm(session.getSelectedForm())[col];
		for(Variable currentVar : vars) {
			if(currentVar != null && currentVar.getName() != null && mainWindow.getTableModel().isCellEditable(row, col)) {
				if(currentVar.getName().endsWith(Integer.toString(colHeading.getNummer()))) {
					return currentVar;
				}
			}
		}
		return null;
	}

	public void selectVariableByName(final String varName) {
		// The search is deferred to the event thread, so the private search methods below already
		// run there.
		SwingUtilities.invokeLater((new Runnable() {
			@Override
			public void run() {
				if (session.isFsnSession() || session.isFisSession()) {
					selectFsnVariableByName(varName);
				} else {
					selectLdwVariableByName(varName);
				}
			}
		}));
	}

	private void selectFsnVariableByName(String varName) {
		// Drops the first character and lowercases the rest, so "X0004S05" becomes "0004s05".
		String manipulatedVarName = varName.substring(1).toLowerCase();
		// Tries the selected form first, but only if the code falls in its range. If that scan
		// finds nothing, every form of the editor is scanned, including the selected one again.
		if (isVarContainedInForm(session.getSelectedForm(),
				manipulatedVarName) && scanRows(manipulatedVarName, session.getSelectedForm())) {
			return;
		} else {
			for (Formular currentForm : session.getCurrentEditor().getFormulare()) {
				if (scanRows(manipulatedVarName, currentForm)) {
					return;
				}
			}

			// if we reach this point, neither the selected formular nor the
			// complete catalogue
			// contains the variable in question
			messageDialogService.showWarning("Variable nicht in Ansicht", WinPlausiConstants.Ui.MESSAGE_ENABLE_WHOLE_CATALOGUE);
		}
	}

	private boolean isVarContainedInForm(Formular form, String varName) {
		// Checks the numeric code before 's' against the range given by the first variable of the
		// first row and the last variable of the last row, inclusive. For example, 4 lies within
		// 1..10, so the result is true. The form needs at least one row with at least one
		// variable.
		int searchVar = Integer.parseInt(varName.substring(0, varName.indexOf('s')));

		String firstCompareName = form.getZeilen().get(0).getVariablen().get(0).getName();
		int firstCompareVar = Integer.parseInt(firstCompareName.substring(0, firstCompareName.indexOf('s')));

		if (searchVar >= firstCompareVar) {
			String lastCompareName = form
					.getZeilen()
					.get(form.getZeilen().size() - 1)
					.getVariablen()
					.get(form.getZeilen().get(form.getZeilen().size() - 1)
							.getVariablen().size() - 1).getName();
			int lastCompareVar = Integer.parseInt(lastCompareName.substring(0,
					lastCompareName.indexOf('s')));

			if (searchVar <= lastCompareVar) {
				return true;
			}
		}

		return false;
	}

	private boolean selectLdwVariableByName(String varName) {
		// The boolean result is not used by selectVariableByName.
		String manipulatedVarName = varName.substring(1).toLowerCase();
		for (Formular currentForm : session.getCurrentEditor().getFormulare()) {
			if (isVarContainedInForm(currentForm, manipulatedVarName)) {
				if (scanRows(manipulatedVarName, currentForm)) {
					return true;
				}
			}
		}
		messageDialogService.showWarning("Variable nicht in Ansicht", WinPlausiConstants.Ui.MESSAGE_ENABLE_WHOLE_CATALOGUE);
		return false;
	}

	private boolean scanRows(String varName, Formular currentForm) {
		// Takes the code before 's', for example "0004" from "0004s05". A row is a candidate when
		// the name of its first variable starts with this code, and it counts as a hit only on an
		// exact name match. Rows with a null variable list are skipped.
		final String varCodeFromName = varName.substring(0, varName.indexOf('s'));

		for (Zeile currentRow : currentForm.getZeilen()) {
			if (currentRow.getVariablen() != null) {
				if (currentRow.getVariablen().get(0).getName().startsWith(varCodeFromName)) {
					for (Variable currentVar : currentRow.getVariablen()) {
						if (currentVar.getName().equals(varName)) {
							if (session.getSelectedForm() != currentForm) {
								// formular in combobox ueber listener auswaehlen
								// => ganze tabelle updaten
								final Formular finalForm = currentForm;
								// This is queued behind the current event. It selects the form in
								// the combo box and the session, then rebuilds the table. The
								// method returns true at once, before the row is selected.
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										mainWindow.getToolBar().getPageSelection().setSelectedItem(finalForm);
										session.setSelectedForm(finalForm);
										MainTableUpdateTask task = new MainTableUpdateTask(varName);
										task.execute();
									}
								});
							} else {
								findAndSelectRowByVarName(varName);
							}
							// A hit counts as success even when the selection is still pending in
							// the update task.
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public MessageDialogService getMessageDialogService() {
		return messageDialogService;
	}

	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}

	/**
	 * Rebuilds the table off the event thread. done runs on the event thread afterwards, so the
	 * row is selected only once the new data is in place.
	 */
	private class MainTableUpdateTask extends SwingWorker<Void, Void> {
		private String varName;

		public MainTableUpdateTask(String varName) {
			this.varName = varName;
		}

		@Override
		public Void doInBackground() {
			mainWindow.updateMainTable(true);
			return null;
		}

		@Override
		public void done() {
			findAndSelectRowByVarName(varName);
		}
	}

	private boolean findAndSelectRowByVarName(String varName) {
		// Stays -1 if no heading number matches the variable's column.
		int col = -1;
		String varNameColId = getSpaltenNummer(varName.toLowerCase());
		// find the table column matching the column number of the variable
		for (int i = 1; i < getColumnCount(); i++) {
			Spaltenueberschrift colHeading = TableHelper.getMainTableColumnHeadersForForm(session.getSelectedForm())[i];
			if (colHeading.getNummer().toString().equals(varNameColId)) {
				col = i;
				break;
			}
		}
		// Picks the first mapped row that has a variable whose name is a prefix of varName and
		// that belongs to the selected form's rows. HashMap order decides which row that is when
		// several match.
		for (Map.Entry<Integer, Zeile> entry : rowMappings.entrySet()) {
			for (Variable current : entry.getValue().getVariablen()) {
				if (varName.startsWith(current.getName())) {
					if(TableHelper.findRowsInForm(session.getSelectedForm(), session).contains(entry.getValue())){
						mainWindow.changeSelection(entry.getKey(), col);
						return true;
					}
				}
			}
		}
		messageDialogService.showWarning("Variable nicht in Ansicht", WinPlausiConstants.Ui.MESSAGE_ENABLE_WHOLE_CATALOGUE);
		return false;
	}

	@Override
	public int getRowCount() {
		return tableData.length;
	}
	
	/** Enthaelt die Spaltenueberschriften der Hauptanzeige. */
	@Override
	public String getColumnName(int col) {
		// Null descriptions give an empty header. Otherwise the text becomes bold, centred HTML
		// where '|' turns into a line break and each '(' starts a new line. For example,
		// "Umsatz|netto (EUR)" becomes "Umsatz<br />netto <br />(EUR)".
		String fullDescription = TableHelper.getMainTableColumnHeadersForForm(session.getSelectedForm())[col].getBeschreibung();
		
		if(fullDescription == null) {
			return "";
		} else {
			StringBuilder buff = new StringBuilder("<html>")
				.append("<b>")
				.append("<center>")
				.append(
						fullDescription.replaceAll("\\|", "<br />").replaceAll("\\(", "<br />\\("))
				.append("</center>")
				.append("</b>")
				.append("</html>");
			return buff.toString();
		}
	}
	
	@Override
	public int getColumnCount()
	{
		return TableHelper.getMainTableColumnHeadersForForm(session.getSelectedForm()).length;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Non-null data cells are returned as they are. Column 0 is cast to String, and null or
		// out-of-range data cells read as "".
		if(rowIndex > -1 && columnIndex > 0 && tableData[rowIndex][columnIndex] != null)
		{
			if(tableData[rowIndex][columnIndex] instanceof Double || tableData[rowIndex][columnIndex] instanceof Float)
			{
				// TODO output as Integer if value without decimals
				return tableData[rowIndex][columnIndex];
			}
			else
			{
				return tableData[rowIndex][columnIndex];
			}
		}
		else if(columnIndex == 0)
		{
			return (String)tableData[rowIndex][columnIndex];
		}
		else
		{
			return "";
		}
	}
	
	@Override
	public Class<?> getColumnClass(int c) {
		// Uses row 0 to decide the column type, so at least one row must exist. A null cell in row
		// 0 yields String.
		return getValueAt(0, c).getClass();
	}
	
	@Override
	public boolean isCellEditable(int row, int col)
	{
		// Description column, never editable.
		if(col == 0)
		{
			return false;
		}
		// Any form whose name starts with "v99", in any case, makes every data cell editable.
		if(((Formular)mainWindow.getToolBar().getPageSelection().getSelectedItem()).getName().toLowerCase().startsWith("v99")){
			return true;
		}

		if(rowMappings.get(row) != null)
		{
			// A cell is editable if any variable in the row has the column's heading number and a
			// four-character code outside the locked list. Rows without a mapping are never
			// editable.
			Iterator<Variable> varIter = rowMappings.get(row).getVariablen().iterator();
			List<String> lockedCells = createLockedCellsList();
			while(varIter.hasNext())
			{
				Variable currentVar = varIter.next();
				String compareCode = currentVar.getName().substring(0, 4);
				int realCol = col - 1;
				List<Spaltenueberschrift> spalten = ((Formular)mainWindow.getToolBar().getPageSelection().getSelectedItem()).getSpalten();
				if(realCol < spalten.size()){

					String spaltenNummer = spalten.get(col - 1).getNummer().toString();
					
					String variableSpaltenNummer = getSpaltenNummer(currentVar.getName());
					if((col - 1) < spalten.size() && variableSpaltenNummer.equals(spaltenNummer))
					{	
						if(!lockedCells.contains(compareCode))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public boolean isCellFakultativ(int row, int col) {
		if(col == 0)
		{
			return false;
		}

		if(rowMappings.get(row) != null)
		{
			for(Variable currentVar : rowMappings.get(row).getVariablen()){
				// Matches by name suffix against the heading of the tool bar's selected form, as
				// getVariableByRowAndColumn does.
				if(((col - 1) < ((Formular)mainWindow.getToolBar().getPageSelection().getSelectedItem()).getSpalten().size()) && currentVar.getName().endsWith(((Formular)mainWindow.getToolBar().getPageSelection().getSelectedItem()).getSpalten().get(col - 1).getNummer().toString()))
				{
					if(currentVar.isFakultativ()){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean hasCellFormula(int row, int col) {
		if(col == 0){
			return false;			
		}
			
		if(rowMappings.get(row) == null)
			return false;
		
		for(Variable currentVar : rowMappings.get(row).getVariablen()){
			
			Logger.outputToConsole();
			
			Formular form = (Formular)mainWindow.getToolBar().getPageSelection().getSelectedItem();
			List<Spaltenueberschrift> spalten = form.getSpalten();
			
			// Here the match uses the variable's numeric column rather than its name.
			if(((col - 1) < form.getSpalten().size()) &&
				currentVar.getColumn() == spalten.get(col - 1).getNummer())
				if(currentVar.hasFormel()){
					return true; 
				}
		}
	
	return false;
	}

	private String getSpaltenNummer(String line) {
		// Returns the text after the first 's' with one leading zero removed. For example,
		// "0004s05" gives "5", "0004s10" gives "10" and "0004s005" gives "05". Throws if nothing
		// follows 's'.
		String substring = line.substring(line.indexOf('s') + 1, line.length());
		if (substring.charAt(0) == '0') {
			return substring.substring(1, substring.length());
		}
		return substring;
	}

	private List<String> createLockedCellsList() {
		List<String> lockedCells;
		lockedCells = new ArrayList<String>();
		// LDW-Spezial
		lockedCells.add("0002");
		lockedCells.add("0003");
		
		// FSN
		if(session.isFsnSession()) {
			lockedCells.add( "0001");
		} else {
			lockedCells.add( "0019");
			lockedCells.add( "0001");
			lockedCells.add( "0020");
		}
		return lockedCells;
	}

	public void setValueAt(Object value, int row, int col)
	{
		if(value instanceof Zeile)
		{
			// Writing a Zeile stores its description as the cell text and records it as the row's
			// source. This is the only place rowMappings is filled.
			tableData[row][col] = ((Zeile)value).getBeschreibung();
			rowMappings.put(row, (Zeile) value);
			fireCellChanged(row,col);
		}
		else
		{
			tableData[row][col] = value;
			fireCellChanged(row,col);
		}
	}
	
	private void fireCellChanged(int row, int col) {
		fireTableCellUpdated(row, col);
	}
	
	/** @param Initialisiert die Table DataList. */
	@Override
	public void setTableData(Object[][] tableData) {
		// Copies only the outer array, so row arrays stay shared with the caller. rowMappings
		// keeps its earlier entries until they are overwritten.
		this.tableData = tableData.clone();
	}

	public Map<Integer, Zeile> getRowMappings() {
		return rowMappings;
	}

	public void setSession(WinPlausiSession session)
	{
		this.session = session;

	}

	public Object[][] getTableData() {
		// Returns the internal array itself, so changes made through it fire no events.
		return tableData;

	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}
}
