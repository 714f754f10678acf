/*
 * Base contract extended by the window interfaces here: access to the JFrame plus close, disable
 * and enable.
 */
package de.ixreno.winplausi.ui;

import javax.swing.JFrame;

public interface WinPlausiWindow {

    JFrame getWindow();

    void close();

    void disable();

    void enable();
}
