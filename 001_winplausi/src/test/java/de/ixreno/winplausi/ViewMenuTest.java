package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.bean;
import static de.ixreno.winplausi.GuiTestSupport.chooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.mainCells;
import static de.ixreno.winplausi.GuiTestSupport.menu;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.press;
import static de.ixreno.winplausi.GuiTestSupport.toolBar;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;

import de.ixreno.winplausi.ui.MainWindow;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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
    Path csv = Files.copy(Paths.get("../beispiel/ldw.csv"), dir.resolve("ldw.csv"));
    GuiTestSupport.start(dir.resolve("home"), true, csv.toString());
    chooseBetrieb(0);
    MainWindow mainWindow = bean("mainWindow", MainWindow.class);
    waitUntil(() -> mainCells().contains("100001"), "V00 von 100001");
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

  private static void waitForFontsize(MainWindow mainWindow, float size) {
    waitUntil(() -> onEdt(() -> mainWindow.getFontsize() == size
        && mainWindow.getMainTable().getFont().getSize2D() == size
        && mainWindow.getResultBar().getFontsize() == size), "Schriftgröße " + size);
  }
}
