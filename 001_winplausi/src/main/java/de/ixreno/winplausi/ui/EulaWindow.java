/*
 * Window contract adding a single no-argument show method to WinPlausiWindow.
 */
package de.ixreno.winplausi.ui;

public interface EulaWindow extends WinPlausiWindow {

    void show();

}
