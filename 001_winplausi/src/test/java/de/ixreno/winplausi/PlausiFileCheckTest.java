/*
 * Runs Plausi → Datei prüfen once in @BeforeAll, with no file open, on a copy of the sample stored
 * as Daten/Betriebe.csv. The tests then check the files written beside it and the menus that
 * display them. All tests share one started application, the static main window and session, and
 * the results of that single check. No @Order is set, so each test ends with the main window
 * enabled and every text window closed. The last test reopens the checked file and records any
 * Swing repaint request made outside the EDT while a Betrieb's stored report loads.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.answer;
import static de.ixreno.winplausi.GuiTestSupport.bean;
import static de.ixreno.winplausi.GuiTestSupport.button;
import static de.ixreno.winplausi.GuiTestSupport.choose;
import static de.ixreno.winplausi.GuiTestSupport.chooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.click;
import static de.ixreno.winplausi.GuiTestSupport.component;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.idle;
import static de.ixreno.winplausi.GuiTestSupport.menu;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.press;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.ui.MainWindow;

/**
 * Plausi → Datei prüfen ohne geöffnete Datei (vor allen Tests, wie ein Benutzer), dann Fehler Auswahl..., Statistik
 * zeigen (Strg+F), Statistik Auswahl..., die Warnung bei geöffneter Datei und die Fehlerzahlen nach erneutem Öffnen.
 * Verzeichnis und Datei mit Großbuchstaben: Statistik zeigen findet die .log auch auf Dateisystemen mit Groß/Klein.
 */
class PlausiFileCheckTest {

  @TempDir
  static Path dir;

  static Path csv;
  static MainWindow mainWindow;
  static WinPlausiSession session;

  @BeforeAll
  static void checkSampleFileWithoutOpenFile() throws Exception {
    // Per the class comment, the mixed-case names test the .log lookup on case-sensitive file
    // systems. The outputs share the base name Betriebe.
    csv = Files.copy(Paths.get("../beispiel/ldw.csv"), Files.createDirectories(dir.resolve("Daten")).resolve("Betriebe.csv"));
    GuiTestSupport.start(dir.resolve("home"), true);
    JFileChooser start = component(JFileChooser.class, c -> true);
    // Cancelling the start chooser leaves no file open, which is the case this check needs.
    SwingUtilities.invokeLater(start::cancelSelection);
    mainWindow = bean("mainWindow", MainWindow.class);
    session = bean(WinPlausiSession.class);
    idle();

    menu("Datei prüfen");
    // Answers the chooser opened by Datei prüfen with the CSV to be checked.
    choose(csv.toFile());
    // danach bietet das Fenster "Fehler drucken" den Druck an; Schließen gibt das Hauptfenster frei
    JFrame print = window(JFrame.class, "Fehler drucken");
    // The callable returns null only so that the close is dispatched on the EDT through onEdt.
    onEdt(() -> {
      print.dispatchEvent(new WindowEvent(print, WindowEvent.WINDOW_CLOSING));
      return null;
    });
    // No test starts until the print window has released the main window.
    waitUntil(() -> onEdt(() -> mainWindow.getWindow().isEnabled()), "Hauptfenster frei");
  }

  /** Wartet auf das Textfenster mit diesem Titel, liefert seinen Text und schließt es mit Ok. */
  private static String textWindow(String title) {
    JFrame window = window(JFrame.class, title);
    // The text is read before Ok closes the window.
    String text = onEdt(() -> find(window, JEditorPane.class, e -> true).getText());
    click(button(window, JButton.class, "Ok"));
    // Waiting for the close keeps a later test from finding this window by its title.
    waitUntil(() -> !onEdt(window::isShowing), "Textfenster zu");
    return text;
  }

  @Test
  void fileCheckWritesResultsAndStatisticsAndSavesFile() throws Exception {
    // The .pcp report marks query 1000.100 with (*), and the .log counts three checked Betriebe.
    assertTrue(Files.readString(dir.resolve("Daten/Betriebe.pcp")).contains("ABFRAGE 1000.100 (*)"));
    assertTrue(Files.readString(dir.resolve("Daten/Betriebe.html")).contains("1000.100"));
    assertTrue(Files.readString(dir.resolve("Daten/Betriebe.log")).contains("Anzahl gepruefter Betriebe: 3"));
    String saved = Files.readString(csv);
    // The check also saves the CSV. Field 0029 holds value 4, the Fkz shown later, and a field
    // 0016 is written as well.
    assertTrue(saved.contains("0029;4;") && saved.contains("0016;"), saved);
  }

  @Test
  void fileCheckWithOpenFileAsksToCloseItFirst() {
    menu("Datei prüfen");

    // The file from the check is still open, so the menu only warns, and OK dismisses the warning.
    answer("Es ist bereits eine Datei geöffnet", JOptionPane.OK_OPTION);
    waitUntil(() -> onEdt(() -> mainWindow.getWindow().isEnabled()), "Hauptfenster frei");
  }

  @Test
  void fehlerAuswahlShowsChosenPcp() {
    menu("Fehler Auswahl...");
    choose(dir.resolve("Daten/Betriebe.pcp").toFile());

    assertTrue(textWindow("Betriebe.pcp").contains("ABFRAGE 1000.100 (*)"));
  }

  @Test
  void statistikAuswahlShowsChosenLog() {
    menu("Statistik Auswahl...");
    choose(dir.resolve("Daten/Betriebe.log").toFile());

    assertTrue(textWindow("Betriebe.log").contains("Anzahl gepruefter Betriebe: 3"));
  }

  @Test
  void ctrlFShowsStatisticsOfCurrentFile() {
    // Ctrl+F on the root pane shows the .log of the current file, and the window title is that
    // file's name.
    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);

    // There is one Betrieb with a *-error: row 2 of the selection, 300001, with *=1.
    assertTrue(textWindow("Betriebe.log").contains("mit   *-Fehler: 1"));
  }

  @Test
  void reopenedCheckedFileShowsCheckDateFkzAndCountsUnderTheirTitles() {
    menu("Öffnen");
    choose(csv.toFile());

    JFrame selection = window(JFrame.class, "Betrieb wählen");
    JTable table = onEdt(() -> find(selection, JTable.class, t -> true));
    List<String> row = onEdt(() -> {
      List<String> cells = new java.util.ArrayList<>();
      for (int col = 0; col < table.getColumnCount(); col++) {
        // Row 2 is 205/300001. Each value is paired with its column title, so the assertion also
        // checks the headers.
        cells.add(table.getColumnName(col) + "=" + table.getValueAt(2, col));
      }
      return cells;
    });
    // Index 3, the check date, is left out here because it varies, and is matched by pattern
    // below.
    assertEquals(List.of("Bst=205", "Bnr=300001", "Land=3", "Fkz=4", "***=0", "*=1"), List.of(row.get(0), row.get(1),
        row.get(2), row.get(4), row.get(5), row.get(6)));
    // The date must end with a time of day as hh:mm:ss followed by a four-digit year.
    assertTrue(row.get(3).matches("geprüft am=.+ \\d{2}:\\d{2}:\\d{2} \\d{4}"), row.get(3));
    // der gespeicherte Bericht des Betriebs kommt in den Ergebnisbereich, ohne Änderungen neben dem EDT
    List<String> offEdt = new CopyOnWriteArrayList<>();
    onEdt(() -> {
      // The replacement manager records the class and thread of every component marked dirty
      // outside the EDT. It still calls super, so painting is unchanged.
      RepaintManager.setCurrentManager(new RepaintManager() {
        @Override
        public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
          if (!SwingUtilities.isEventDispatchThread()) {
            offEdt.add(c.getClass().getSimpleName() + " in " + Thread.currentThread().getName());
          }
          super.addDirtyRegion(c, x, y, w, h);
        }
      });
      return null;
    });
    chooseBetrieb(2);
    waitUntil(() -> onEdt(() -> mainWindow.getWindow().isEnabled() && mainWindow.getResultBar().getEditor().getText()
        .contains("1000.100")), "Bericht von 300001");
    // An empty list means that every repaint request while the report loaded came from the EDT.
    assertEquals(List.of(), offEdt);
  }
}
