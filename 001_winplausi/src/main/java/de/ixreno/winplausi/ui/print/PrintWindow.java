/*
 * Shows a window, exposes its JFrame and prints in portrait or landscape without arguments.
 */
package de.ixreno.winplausi.ui.print;

import javax.swing.JFrame;

public interface PrintWindow {
	
	public void show();
	public JFrame getWindow();
	public void printPortrait();
	public void printLandscape();
	

}
