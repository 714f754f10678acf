/*
 * Loads a business from the selection window's table on double-click: the injected window supplies
 * its selected entry, which is passed back to its own load method.
 */
package de.ixreno.winplausi.ui.listeners;

import de.ixreno.winplausi.ui.BetriebSelectionWindow;

import java.awt.event.MouseEvent;

public class BetriebSelectionTableMouseListener extends AbstractMouseListener {

	private BetriebSelectionWindow betriebSelectionWindow;	
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a click count of exactly 2 acts, so single clicks just move the selection and
		// triple clicks do nothing.
		if (e.getClickCount() == 2) {
			betriebSelectionWindow.loadBetrieb(betriebSelectionWindow.getSelectedBetrieb());
		}
	}
	
	public void setBetriebSelectionWindow(BetriebSelectionWindow betriebSelectionWindow) {
		this.betriebSelectionWindow = betriebSelectionWindow;
	}
	
}
