/*
 * Window listener that, once a watched window has been closed (windowClosed fires after dispose,
 * not on a close request), brings the held PrintWindow's frame to the front and repaints it.
 */
package de.ixreno.winplausi.ui.adapters;

import de.ixreno.winplausi.ui.print.PrintWindow;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class PrintPreviewClosingAdapter extends WindowAdapter {

	private PrintWindow printWindow;
	
	public PrintPreviewClosingAdapter(PrintWindow printWindow) {
		this.printWindow = printWindow;
	}
	
	@Override
	public void windowClosed(WindowEvent e) {
		printWindow.getWindow().toFront();
		printWindow.getWindow().repaint();
		super.windowClosed(e);
	}
	
	/**
	 * Replaces the target, so one adapter can serve a new PrintWindow; the target must be non-null
	 * when windowClosed fires.
	 */
	public void setPrintWindow(PrintWindow printWindow) {
		this.printWindow = printWindow;		
	}

}
