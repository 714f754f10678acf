/*
 * Window contract with two showWindow overloads, one taking a boolean flag and one a source
 * Betrieb.
 */
package de.ixreno.winplausi.ui;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;

public interface BetriebskennungWindow extends WinPlausiWindow {

    void showWindow(boolean show);

    void showWindow(Betrieb sourceBetrieb);
}
