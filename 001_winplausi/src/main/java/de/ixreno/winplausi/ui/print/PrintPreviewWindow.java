/*
 * Same contract as PreviewWindow: an error-printing flag, portrait or landscape printing of
 * Formular forms for a session, and show(), plus close() to dismiss the window.
 */
package de.ixreno.winplausi.ui.print;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Formular;

import java.util.Set;

public interface PrintPreviewWindow {
	public  void setPrintErrors(boolean printErrors); 
	public void printPortrait(Set<Formular> forms, WinPlausiSession session);
	public void printLandscape(Set<Formular> forms, WinPlausiSession session);
	public void show();
	public void close();

}
