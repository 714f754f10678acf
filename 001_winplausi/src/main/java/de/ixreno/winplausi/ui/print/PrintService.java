/*
 * Prints a set of Formular forms for a WinPlausiSession in landscape or portrait, with a flag for
 * including errors and a MessageDialogService supplied through a setter.
 */
package de.ixreno.winplausi.ui.print;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.util.Set;

public interface PrintService {

	public void printLandscape(Set<Formular> forms, WinPlausiSession session);
	public void printPortrait(Set<Formular> forms, WinPlausiSession session);
	public void setPrintErrors(boolean printErrors);
	public void setMessageDialogService(MessageDialogService service);
}
