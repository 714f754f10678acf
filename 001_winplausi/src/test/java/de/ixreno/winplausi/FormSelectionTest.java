/*
 * Starts the program once for the whole class with a copy of the sample ldw.csv and the EULA
 * already accepted, picks the first Betrieb and waits until its V00 shows 100001. All three tests
 * share that one main window. They check that the file argument opened without a file chooser,
 * that picking a form in the toolbar replaces the table, and that Ctrl+G toggles the catalogue.
 * Each test that depends on a form selects it first, because it cannot rely on the form another
 * test left behind.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.mainCells;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.press;
import static de.ixreno.winplausi.GuiTestSupport.startAndChooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.ui.MainWindow;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start mit der Beispieldatei als Argument (EULA angenommen), erster Betrieb gewählt: Formularauswahl und Strg+G.
 */
class FormSelectionTest {

  /**
   * Static so that the BeforeAll setup can use it; the home directory for the single start lives
   * below it.
   */
  @TempDir
  static Path dir;
  static Path csv;
  static MainWindow mainWindow;

  @BeforeAll
  static void startWithSampleFileAndChooseFirstBetrieb() throws Exception {
    csv = copySampleFile(dir);
    // Row 0 and "100001": startAndChooseBetrieb returns only once the main table contains that
    // number, so every test begins with the V00 of the first Betrieb on screen.
    mainWindow = startAndChooseBetrieb(dir.resolve("home"), true, csv, 0, "100001");
  }

  @Test
  void fileArgumentIsOpenedWithoutChooser() {
    assertEquals(csv.toString(), onEdt(() -> mainWindow.getSession().getCurrentFile().getCompletePath()));
    // Checks every window AWT knows of, hidden ones included; the predicate c -> true makes any
    // JFileChooser count.
    assertTrue(onEdt(() -> Arrays.stream(Window.getWindows())
        .noneMatch(w -> find(w, JFileChooser.class, c -> true) != null)));
  }

  @Test
  void pickingAnotherFormShowsIt() {
    selectForm("V10");

    // The table is rebuilt after the selection, so the test polls for a V10 cell text instead of
    // asserting at once.
    waitUntil(() -> mainCells().contains("Ackerland"), "V10 in der Tabelle");
    assertEquals("V10", onEdt(() -> mainWindow.getSession().getSelectedForm().getName()));
  }

  @Test
  void ctrlGSwitchesBetweenWholeAndShortCatalogue() {
    // V00 is chosen explicitly, since pickingAnotherFormShowsIt may already have switched the
    // shared window to V10.
    selectForm("V00");
    waitUntil(() -> mainCells().contains("Buchstelle"), "V00 in der Tabelle");
    assertFalse(mainCells().contains("Plausi-Kennzeichen"));

    // press only queues the key event, so the change is awaited by polling; the second press has
    // to restore the short catalogue.
    press(mainWindow.getMainTable(), KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK);
    waitUntil(() -> mainCells().contains("Plausi-Kennzeichen"), "ganzer Katalog");

    press(mainWindow.getMainTable(), KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK);
    waitUntil(() -> !mainCells().contains("Plausi-Kennzeichen"), "Kurzkatalog");
  }

  /** Wählt das Formular in der Formularauswahl der Werkzeugleiste, wie mit der Maus. */
  private static void selectForm(String name) {
    // The loop does not stop at a match, so with duplicate names the last one stays selected;
    // setSelectedIndex fires the same change as a mouse pick.
    onEdt(() -> {
      JComboBox<Formular> selector = mainWindow.getToolBar().getPageSelection();
      for (int i = 0; i < selector.getItemCount(); i++) {
        if (selector.getItemAt(i).getName().equals(name)) {
          selector.setSelectedIndex(i);
        }
      }
      return null;
    });
  }
}
