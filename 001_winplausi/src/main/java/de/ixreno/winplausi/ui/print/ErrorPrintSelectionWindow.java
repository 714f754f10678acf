/*
 * Declares a single show() operation for displaying this window.
 */
package de.ixreno.winplausi.ui.print;

public interface ErrorPrintSelectionWindow {
	
	public void show();

}
