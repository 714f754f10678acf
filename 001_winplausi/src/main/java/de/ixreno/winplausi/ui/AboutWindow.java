/*
 * Window contract adding only a no-argument showWindow to the shared WinPlausiWindow operations.
 */
package de.ixreno.winplausi.ui;

public interface AboutWindow extends WinPlausiWindow {

    void showWindow();

}
