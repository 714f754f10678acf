/*
 * Toolbar contract: exposes its JPanel and a JComboBox of Formular entries whose values are set
 * from a BetriebsSchluessel, plus a boolean changeActiveForMarkedEntries switch.
 */
package de.ixreno.winplausi.ui;

import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.model.variable.Formular;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public interface ToolBar {
    JComboBox<Formular> getPageSelection();

    JPanel getToolBarPanel();

    void changeActiveForMarkedEntries(boolean activate);

    void setPageSelectionValues(BetriebsSchluessel betriebsSchluessel);
}
