/*
 * Window contract for a Betrieb: shows itself, reloads, returns the selected Betrieb and
 * re-declares getWindow.
 */
package de.ixreno.winplausi.ui;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;

import javax.swing.JFrame;

public interface BetriebEditWindow extends WinPlausiWindow {
    JFrame getWindow();

    void showWindow();

    Betrieb getSelectedBetrieb();

    void reload();
}
