/*
 * Checks a normal start without a file and with the EULA already accepted. No Akzeptieren button
 * may be showing, and the main frame must have the Datei menu, a toolbar with more than ten
 * components, the page selection and the result bar. The test then opens the sample CSV, checks
 * cells of the Betrieb selection, picks the first entry and waits for form V00 of Bnr 100001.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.bean;
import static de.ixreno.winplausi.GuiTestSupport.cells;
import static de.ixreno.winplausi.GuiTestSupport.choose;
import static de.ixreno.winplausi.GuiTestSupport.chooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.component;
import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.mainCells;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.ui.MainWindow;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Nächster Start (EULA angenommen), ohne Datei: Hauptfenster, Dateiauswahl, Betriebsauswahl, V00 des Betriebs.
 */
class MainWindowTest {

  /**
   * A new directory for this test. It holds the copied sample CSV and the home directory passed to
   * start.
   */
  @TempDir
  Path dir;

  @Test
  void nextStartShowsMainWindowThenChooserAndTheChosenBetrieb() throws Exception {
    Path csv = copySampleFile(dir);

    GuiTestSupport.start(dir.resolve("home"), true);

    // Waiting for the chooser puts the test past the point of startup at which an EULA would be
    // showing.
    component(JFileChooser.class, c -> true);
    // The EULA is recognised by its Akzeptieren button, so every showing window is searched for
    // one.
    assertTrue(onEdt(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing()
        && find(w, JButton.class, b -> "Akzeptieren".equals(b.getText())) != null)), "keine EULA");
    MainWindow mainWindow = bean("mainWindow", MainWindow.class);
    JFrame frame = mainWindow.getWindow();
    assertTrue(onEdt(() -> frame.isShowing() && find(frame, JMenu.class, m -> "Datei".equals(m.getText())) != null
        && find(frame, JToolBar.class, t -> t.getComponentCount() > 10) != null
        && SwingUtilities.isDescendingFrom(mainWindow.getToolBar().getPageSelection(), frame)
        && SwingUtilities.isDescendingFrom(mainWindow.getResultBar().getBar(), frame)));

    choose(csv.toFile());
    JFrame selectionWindow = window(JFrame.class, "Betrieb wählen");
    JTable selection = onEdt(() -> find(selectionWindow, JTable.class, t -> true));
    // cells gives the table as one flat list. Indices 0 to 2 are Bst, Bnr and Land of the first
    // row, and index 14 begins a later row, here 205/300001 with Land 3.
    assertEquals(List.of("101", "100001", "9"), cells(selection).subList(0, 3));
    assertEquals(List.of("205", "300001", "3"), cells(selection).subList(14, 17));
    chooseBetrieb(0);

    // The wait polls until Bnr 100001 appears in the main table, which shows that the first
    // Betrieb's V00 has loaded.
    waitUntil(() -> mainCells().contains("100001"), "V00 von 100001");
    assertEquals("V00", onEdt(() -> mainWindow.getSession().getSelectedForm().getName()));
    assertTrue(onEdt(() -> SwingUtilities.isDescendingFrom(mainWindow.getMainTable(), frame)));
  }
}
