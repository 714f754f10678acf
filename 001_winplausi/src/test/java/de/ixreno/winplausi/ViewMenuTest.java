/*
 * Zooms the main window in and out through the menu, the Ctrl+plus and Ctrl+minus keys on the root
 * pane, and the toolbar. Each action moves the font size by 2 points. After every action the test
 * polls until the window's size, the main table font and the result bar font all equal the
 * expected value.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.menu;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.press;
import static de.ixreno.winplausi.GuiTestSupport.startAndChooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.toolBar;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;

import de.ixreno.winplausi.ui.MainWindow;

import java.awt.event.KeyEvent;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Menü "Ansicht": Vergrößern und Verkleinern über Menü, Tasten und Werkzeugleiste.
 */
class ViewMenuTest {

  @TempDir
  Path dir;

  @Test
  void zoomChangesTheFontOfTableAndResultsByMenuKeyAndToolBar() throws Exception {
    MainWindow mainWindow = startAndChooseBetrieb(dir.resolve("home"), true, copySampleFile(dir), 0, "100001");
    // The starting size is the reference: the steps go to size+2, size+4, back to size, up again
    // and down again, so menu, key and toolbar are each used in both directions.
    float size = mainWindow.getFontsize();

    menu("Vergroessern");
    waitForFontsize(mainWindow, size + 2);
    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK);
    waitForFontsize(mainWindow, size + 4);
    toolBar("Verkleinern");
    waitForFontsize(mainWindow, size + 2);
    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK);
    waitForFontsize(mainWindow, size);
    toolBar("Vergrößern");
    waitForFontsize(mainWindow, size + 2);
    menu("Verkleinern");
    waitForFontsize(mainWindow, size);
  }

  /**
   * Polls with waitUntil instead of asserting once. All three sizes are read together on the event
   * thread, so one check sees a single state of the window.
   */
  private static void waitForFontsize(MainWindow mainWindow, float size) {
    waitUntil(() -> onEdt(() -> mainWindow.getFontsize() == size
        && mainWindow.getMainTable().getFont().getSize2D() == size
        && mainWindow.getResultBar().getFontsize() == size), "Schriftgröße " + size);
  }
}
