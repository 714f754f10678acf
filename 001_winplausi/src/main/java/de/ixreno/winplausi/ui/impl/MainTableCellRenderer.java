/*
 * Base renderer for the main input table that styles each cell before a form-specific subclass
 * formats its value. Column 0 gets left-aligned black text on the original background. Value
 * columns get right-aligned blue text, with a background that shows whether the cell is editable,
 * has a formula or is fakultativ. Non-blank string values are then passed to the subclass's
 * formatValue. The session and the two tables are only stored here for subclasses, and any
 * exception is printed while the component is returned as styled so far.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.ui.models.MainTableModel;
import de.ixreno.winplausi.ui.models.UndoManagerTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cellrenderer für die Haupttabelle bei der Anpassung der Eingabedaten.
 *
 */
public abstract class MainTableCellRenderer extends DefaultTableCellRenderer
{
	protected static final Color SELECTED_FOREGROUND = Color.WHITE;
	protected static final Color SELECTED_BACKGROUND = new Color(135, 206, 250);
	protected static final Color NUMBERCELL_FOREGROUND = Color.BLUE;
	protected static final Color NOT_EDITABLE_BACKGROUND = Color.LIGHT_GRAY;
	protected static final Color FORMULA = new Color(255,255,80);
	protected static final Color FAKULTATIV = Color.CYAN;
	protected static final Color ROWNUMBER_FOREGROUND = Color.BLACK;
	protected static final Color DEFAULT_FOREGROUND = Color.BLACK;
	/**
	 * Captured once at construction, before any cell changes it; the one renderer component is
	 * reused for every cell, so branches reset to this colour to keep a yellow or cyan background
	 * from carrying over.
	 */
	protected final Color originalBackgroundColor = getBackground();
	
	private static final long serialVersionUID = 1L;
	private WinPlausiSession session;
	private JTable maintable;
	private JTable rowTable;
	
	public void setSession(WinPlausiSession session)
	{
		this.session = session;
	}
	
	public WinPlausiSession getSession()
	{
		return this.session;
	}
	
	public void setMaintable(JTable maintable)
	{
		this.maintable = maintable;
	}
	
	public JTable getMaintable()
	{
		return maintable;
	}
	
	public void setRowTable(JTable rowTable)
	{
		this.rowTable = rowTable;
	}
	
	public JTable getRowTable()
	{
		return rowTable;
	}
	
	MainTableCellRenderer(WinPlausiSession session, JTable maintable, JTable rowTable)
	{
		set(session, maintable, rowTable);
	}
	
	void set(WinPlausiSession session, JTable maintable, JTable rowTable)
	{
		this.session = session;
		this.maintable = maintable;
		this.rowTable = rowTable;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// DefaultTableCellRenderer returns itself, so c and this are the same label, which is why
		// formatValue can be handed this.
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		try
		{
			if (column == 0)
			{
				formatTextColumn(c);
			}
			else if (column > 0)
			{
				formatValueColumns (table, column, row, isSelected, c);
				
				// Falls der Wert null ist, braucht keine spezielle Formatierung
				// vorgenommen zu werden.
				String stringValue = (String)value;
				if (stringValue != null && stringValue.trim().length() > 0)
				{
					formatValue (this, column, row, stringValue);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return c;
	}
	
	protected void formatTextColumn(Component c)
	{
		setHorizontalAlignment(SwingConstants.LEFT);
		c.setBackground(originalBackgroundColor);
		c.setForeground(ROWNUMBER_FOREGROUND);
	}
	
	protected void formatValueColumns(JTable table, int column, int row, boolean isSelected, Component c)
	{
		MainTableModel mainTableModel = (MainTableModel)UndoManagerTableModel.getOriginalModel();		
		setHorizontalAlignment(SwingConstants.RIGHT);
		c.setForeground(NUMBERCELL_FOREGROUND);

		// A non-editable cell is gray even when selected; an editable selected cell keeps the
		// superclass selection background with white text; otherwise formula wins over fakultativ,
		// so a cell with both is yellow.
		if (!table.getModel().isCellEditable(row, column))
		{
			c.setBackground(NOT_EDITABLE_BACKGROUND);
		}				
		else
		{
			if (isSelected)
			{
				c.setForeground(SELECTED_FOREGROUND);
			}
			else if (mainTableModel.hasCellFormula(row, column))
			{
				c.setBackground(FORMULA);
			}				
			else if (mainTableModel.isCellFakultativ(row, column))
			{
				c.setBackground(FAKULTATIV);
			}
			else
			{
				c.setBackground(originalBackgroundColor);
			}
		}
	}
	
	/**
	 * Anwendung spezifische Formatierung des Tabellenwertes 
	 * @param stringValue Wert der Zelle
	 */
	protected abstract void formatValue(JLabel c, int column, int row, String stringValue);
}
