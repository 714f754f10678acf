/*
 * Window contract like BetriebEditWindow that also takes a Betrieb through loadBetrieb, alongside
 * show, reload and access to the selected Betrieb.
 */
package de.ixreno.winplausi.ui;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;

import javax.swing.JFrame;

public interface BetriebSelectionWindow extends WinPlausiWindow {

    JFrame getWindow();

    void showWindow();

    void reload();

    Betrieb getSelectedBetrieb();

    void loadBetrieb(Betrieb betrieb);
}
