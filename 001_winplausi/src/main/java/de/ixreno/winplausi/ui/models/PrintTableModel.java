package de.ixreno.winplausi.ui.models;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Spaltenueberschrift;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.ui.util.TableHelper;
import de.ixreno.winplausi.ui.util.TableModelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

public class PrintTableModel extends WinPlausiTableModel {

	private static final long	serialVersionUID	= 7694739886103243528L;
	
	/**
	 * Das Objekt-Array, welches die sichtbare Table der WinPlausi-Oberfläche
	 * enthält.
	 */
	private Object[][] tableData;
	
	/**
	 * Verwaltet die Eigenschaft fakultativ
	 * von den Cells.
	 */
	private Boolean[][] cellFakultativ;
	
	private Boolean[][] cellFormula;
	
	/**
	 * Verwaltet die Eigenschaft editable
	 * von den Cells.
	 */
	private Boolean[][] cellEditable;
	
	private Formular form;

	/** Die Mappings der Zeilennummern zu den zugrunde liegenden POJO Zeilen. */
	private Map<Integer, Zeile> rowMappings = new HashMap<Integer, Zeile>();
	
	/** Liefert die Session. */
	private WinPlausiSession session;

	private JTable table;
	
	public PrintTableModel(WinPlausiSession session) {
		this.session = session;
	}
	
	/**
	 * Leaves the session null; set it before init, which reads it.
	 */
	public PrintTableModel() {
	}

	/** 
	 * {@inheritDoc}
	 * */
	@Override
	public int getColumnCount()
	{
		// One column more than there are headings.
		return TableHelper.getMainTableColumnHeadersForForm(form).length + 1;
	}
	
	/** 
	 * {@inheritDoc}
	 * */
	@Override
	public String getColumnName(int col)
	{
		Spaltenueberschrift[] headings = TableHelper.getMainTableColumnHeadersForForm(form);
		String fullDescription = "";
		if(col > 0 && col - 1 <= headings.length)
		{
			fullDescription = TableHelper.getMainTableColumnHeadersForForm(form)[col - 1].getBeschreibung();

			// A header without '(' is returned as plain text. Otherwise a line break goes before
			// the first '(', e.g. "Menge (t)" gives "Menge <br />(t)" in bold, centred HTML.
			// Column 0 and null descriptions give "".
			if(fullDescription != null && fullDescription.indexOf('(') < 0)
			{
				return fullDescription;
			}
			else if(fullDescription != null)
			{
				StringBuilder buff = new StringBuilder("<html>")
					.append("<b>")
					.append("<center>")
					.append(
							fullDescription.substring(0, fullDescription.indexOf('(')) + "<br />" + 
							fullDescription.substring(fullDescription.indexOf('(')))
					.append("</center>")
					.append("</b>")
					.append("</html>");
				return buff.toString();
			}
		}
	
		return "";
	}
	
	/**
	 * Sets the value of the cell, formatting non-empty values
	 * according to the format of the column.
	 * <br>Finally, fires a table-cell-update-event.
	 * @param value Object
	 * @param row int
	 * @param col int
	 */
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		if(value instanceof Zeile)
		{
			getTableData()[row][col] = ((Zeile)value).getBeschreibung();
			getRowMappings().put(row, (Zeile) value);
			fireTableCellUpdated(row,col);
		}
		else
		{
			// Only non-empty values outside row 0 and column 0 are formatted. Such values must be
			// Strings because of the cast.
			if(checkColRowAndValue(value, row, col) && ((String)value).trim().length() > 0)
			{
				// Columns that TableModelUtil reports as unformatted keep the raw value.
				if(!TableModelUtil.unformatiertV00(form, col)){
					Spaltenueberschrift[] headings = TableHelper.getMainTableColumnHeadersForForm(form);
					getTableData()[row][col] = formatValue((String)value, headings[col - 1].getFormat());				
				} else{
					getTableData()[row][col] = value;				
				} 
			}
			else
			{
				getTableData()[row][col] = value;
			}
			fireTableCellUpdated(row,col);
		}
	}

	/**
	 * Setzt Cell auf fakultativ oder nicht fakultativ.
	 * @param fakultativ
	 * @param row
	 * @param col
	 */
	public void setCellFakultativ(boolean fakultativ, int row, int col)	{
		try
		{
			// Schutz vor IndexOutOfBounds
			if(row < cellFakultativ.length && col < cellFakultativ[row].length)
			{
				cellFakultativ[row][col] = fakultativ;
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			System.err.println("setCellFakultativ: MaxCol=" + (cellFakultativ[row].length - 1) + "/Col=" + col + ", MaxRow=" + (cellFakultativ.length - 1) + "/Row=" + row);
		}
	}
	
	/**
	 * Liefert true oder false zurueck, je nachdem ob
	 * die adressierte Cell fakultativ ist.
	 * @param row
	 * @param col
	 * @return
	 */
	public boolean isCellFakultativ(int row, int col)
	{
		return cellFakultativ[row][col];
	}
	
	/**
	 * Speichert Boolean Wert ab,
	 * je nachdem ob Variable eine Formel enthaelt.
	 */
	public void setCellFormula(boolean formula, int row, int col) {
		
		try {
			if (row < cellFormula.length && col < cellFormula[row].length) {
				cellFormula[row][col] = formula;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			System.err.println("setCellFormula: MaxCol="
					+ (cellFakultativ[row].length - 1) + "/Col=" + col
					+ ", MaxRow=" + (cellFakultativ.length - 1) + "/Row=" + row);
		}
	}

	/**
	 * Liefert true oder false zurueck, je nach Existenz
	 * der Formel in der adressierten Cell.
	 * @param row
	 * @param col
	 * @return
	 */
	public boolean hasCellFormula(int row, int col)	{
		return cellFormula[row][col];
	}
	
	public void setCellEditable(boolean editable, int row, int col)	{
		try
		{
			// Schutz vor IndexOutOfBounds
			if(row < cellEditable.length && col < cellEditable[row].length)
			{
				cellEditable[row][col] = editable;
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			System.err.println("setCellEditable: MaxCol=" + (cellFakultativ[row].length - 1) + "/Col=" + col + ", MaxRow=" + (cellFakultativ.length - 1) + "/Row=" + row);
		}
	}
	
	boolean checkColRowAndValue(Object value, int row, int col){	
		return col > 0 && row > 0 && value != null; 
	}

	/**
	 * Formatiert einen übergebenen Wert entsprechend dem übergebenen Format
	 * und gibt den formatierten Wert zurück.
	 * @param value - der zu formatierende Wert
	 * @param format - Das Format nach dem er formatiert werden soll
	 * @return
	 */
	private String formatValue(String value, String format){
		// Pads the decimal part with zeros up to the count after the first ',' of the format, or 4
		// without a format. With format "10,2", "5" gives "5,00", "5,1" gives "5,10" and "5,123"
		// stays as it is. A count of 0 leaves the value unchanged. A format without ',' is parsed
		// whole as the count.
		int decFormat = 4;
		if(format != null){
			decFormat = Integer.parseInt(format.substring(format.indexOf(',') + 1));
		}
		
		StringBuilder buff = new StringBuilder(value);
		
		if(decFormat > 0 && !value.contains(","))
		{
			buff.append(",");
			for(int i = 0; i < decFormat; i++){
				buff.append("0");
			}
		}
		else if(decFormat > 0 && value.contains(","))
		{
			// Aktuelle Anzahl der Dezimalstellen auslesen
			int currentDecimals = value.substring(value.indexOf(',') + 1).length();
			
			// Nun mit Nullen zusätzliche Stellen bis zum Soll-Wert auffüllen
			for(int i = currentDecimals; i < decFormat; i++){
				buff.append("0");
			}			
		}
		return buff.toString();		
	}

	/** @return Liefert die Session. */
	public WinPlausiSession getSession()
	{
		return session;
	}

	/** @param Setzt die Session. */
	public void setSession(WinPlausiSession session)
	{
		this.session = session;
	}

	public Formular getForm() {
		return form;
	}

	/** @param Setzt das Formular. */
	public void setForm(Formular form)
	{
		this.form = form;
	}

	@Override
	public int getRowCount() {
		return tableData.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Negative indices give an empty string instead of a cell.
		if(rowIndex > -1 && columnIndex > -1)
		{
			return tableData[rowIndex][columnIndex];
		}
		else
		{
			return "";
		}
	}
	
	/** 
	 * Initialisiert die Tabellendaten und die Eigenschaften aller Cells
	 * (nicht fakultativ, ohne Formel, editierbar).
	 */
	public void init(int rows, int cols)
	{
		// Must run before cell values or flags are read or written. Every cell starts as not
		// optional, without a formula, and editable.
		tableData = new String[rows][cols];
		cellFakultativ = new Boolean[rows][cols];
		cellFormula = new Boolean[rows][cols];
		cellEditable = new Boolean[rows][cols];
		for(int i = 0; i < rows;i++)
		{
			for(int j = 0; j < cols; j++)
			{
				cellFakultativ[i][j] = false;
				cellFormula[i][j] = false;
				cellEditable[i][j] = true;

			}
		}

			// Each init starts a fresh locked list. The session must be set before this, and
			// supplyCellEditable needs this list, so init must come first.
			lockedCells = createLockedCellsList();
	}
		
	public void setTableData(Object[][] tableData) {
		// Shallow copy: the row arrays stay shared with the caller.
		this.tableData = tableData.clone();
		// Needs at least one row, since the log reads the length of row 0.
		System.err.println("setTableData row=" + tableData.length + "/cols=" + tableData[0].length);
	}

	public Object[][] getTableData() {
		return tableData;
	}

	public Map<Integer,Zeile> getRowMappings() {
		return rowMappings;
	}

	public JTable getTable() {
		return table;
	}

	public void setTable(JTable table) {
		this.table = table;
	}
	
	List<String> lockedCells = null;
	/**
	 * Called per cell after init. Row 0, columns 0 and 1, and forms whose description starts with
	 * "v99" are left unchanged. A cell stays editable only if the variable belongs to this column
	 * and its row code is not yet in lockedCells. The code is then added, so these cells are set
	 * non-editable: a later cell with the same code, codes from the base list and cells of other
	 * columns.
	 */
	public void supplyCellEditable(Formular form, Variable currentVar, int row, int col) {

		if(row == 0 || col <= 1 || form.getBeschreibung().startsWith("v99")){
			return;
		}

		String compareCode = currentVar.getName().substring(0, 4);
		// Two leading columns come before the first heading, so column 2 maps to heading 0.
		int realCol = col - 2;
		List<Spaltenueberschrift> spalten = form.getSpalten();
		if(realCol < spalten.size()){

			String spaltenNummer = spalten.get(realCol).getNummer().toString();

			String variableSpaltenNummer = getSpaltenNummer(currentVar.getName());
			if((realCol) < spalten.size() && variableSpaltenNummer.equals(spaltenNummer))
			{	
				if(!lockedCells.contains(compareCode))
				{
					lockedCells.add(compareCode);
					return;
				}
			}
		}
		setCellEditable(false, row, col);
	}

	/**
	 * Row 0, columns 0 and 1, and forms whose description starts with "v99" are always editable.
	 * Other cells use a fresh locked list, so codes added by supplyCellEditable do not count here.
	 */
	public boolean isCellEditable(int row, int col) {
		if(row == 0)
		{
			return true;
		}

		if(col <= 1){
			return true;
		}

		if(form.getBeschreibung().startsWith("v99")){
			return true;
		}

		if(rowMappings.get(row) != null)
		{
			Iterator<Variable> varIter = rowMappings.get(row).getVariablen().iterator();
			List<String> lockedCells = createLockedCellsList();
			while(varIter.hasNext())
			{
				Variable currentVar = varIter.next();
				String compareCode = currentVar.getName().substring(0, 4);
				int realCol = col - 2;
				List<Spaltenueberschrift> spalten = form.getSpalten();
				if(realCol < spalten.size()){

					String spaltenNummer = spalten.get(realCol).getNummer().toString();

					String variableSpaltenNummer = getSpaltenNummer(currentVar.getName());
					if((realCol) < spalten.size() && variableSpaltenNummer.equals(spaltenNummer))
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

	/**
	 * Text after the first 's' with one leading zero removed, e.g. "0012s03" gives "3".
	 */
	private String getSpaltenNummer(String line) {
		String substring = line.substring(line.indexOf('s') + 1, line.length());
		if (substring.charAt(0) == '0') {
			return substring.substring(1, substring.length());
		}
		return substring;
	}

}
