/*
 * Settings window contract that also holds a PlausiResultBar through a getter and setter.
 */
package de.ixreno.winplausi.ui;

import javax.swing.JFrame;

public interface SettingsWindow extends WinPlausiWindow {
    JFrame getWindow();

    void showWindow();

    PlausiResultBar getResultBar();

    void setResultBar(PlausiResultBar resultBar);
}
