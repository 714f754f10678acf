/*
 * Window contract with one call that shows a text file given by its path.
 */
package de.ixreno.winplausi.ui;

public interface ShowTextFileWindow extends WinPlausiWindow {

    void showTextFile(String path);

}
