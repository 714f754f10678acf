/*
 * Standalone contract, not a WinPlausiWindow: show with a main message, dispose and close.
 */
package de.ixreno.winplausi.ui;

public interface ProgressBarWindow {

    void show(String mainMessage);

    void dispose();

    void close();

}
