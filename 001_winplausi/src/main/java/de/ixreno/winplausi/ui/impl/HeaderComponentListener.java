/*
 * Prints the current and preferred width of every column in the given column model, with the event
 * source, to standard output each time the listened component is resized; move, show and hide
 * events are ignored.
 */
package de.ixreno.winplausi.ui.impl;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class HeaderComponentListener implements ComponentListener 
{
	private TableColumnModel colModel = null;
	
	public HeaderComponentListener (TableColumnModel colModel)
	{
		this.colModel = colModel;
	}

	@Override
	public void componentResized(ComponentEvent e) 
	{
		// The column count is read on every pass, so the model passed to the constructor must be
		// non-null or the first resize fails here.
		for (int i = 0; i < colModel.getColumnCount(); i++)
		{
			TableColumn col = colModel.getColumn(i);
			System.out.println("componentResized: " + col.getWidth() + "/" + col.getPreferredWidth() + " component=" + e.getSource()); 
		}
	}

	@Override
	public void componentMoved(ComponentEvent e) 
	{
	}

	@Override
	public void componentShown(ComponentEvent e) 
	{
	}

	@Override
	public void componentHidden(ComponentEvent e) 
	{
	}
}
