/*
 * Drives the Plausi menu on one shared application in a fixed @Order, because later tests rely on
 * earlier state: the selected Betrieb, the report in the result pane and the selection list as
 * changed by checking. checkWithF8 is the shared step. It presses F8 in the main table, waits
 * until the session's error file contents are replaced and the main window is enabled again, and
 * returns the report as plain text. jumpedTo folds the selected report text, the form name and the
 * selected table cell into one string, so that each jump is checked against a value such as
 * "V1001S02 V10 0,1". Tests that change a setting restore it in finally.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.bean;
import static de.ixreno.winplausi.GuiTestSupport.chooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.idle;
import static de.ixreno.winplausi.GuiTestSupport.mainCells;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.press;
import static de.ixreno.winplausi.GuiTestSupport.startAndChooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.toolBar;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.impl.BetriebSelectionWindowImpl;

/**
 * Menü Plausi auf dem Beispiel-Betrieb 205/300001 (verletzt 1000.100): Betrieb prüfen (F8), Ergebnisbereich bzw.
 * eigenes Fenster, Fehler anzeigen (F7), Sprünge zu Abfrage/Variable (F4, F5, Strg, Werkzeugleiste), Klick auf eine
 * Variable, Fehlerabschaltung über V99, zuletzt die Sprünge im Bericht eines zweiten Betriebs (205/300002, Land 17
 * verletzt 0003.001).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlausiMenuTest {

  @TempDir
  static Path dir;

  static MainWindow mainWindow;
  static WinPlausiSession session;

  @BeforeAll
  static void openSampleAndChooseBetrieb205() throws Exception {
    // V99: Fehler 1000.100 abschalten (wirkt nur mit Fehlerabschaltung); die letzten Zeilen gehören zu 205/300001
    Path csv = Files.writeString(dir.resolve("ldw.csv"), Files.readString(Paths.get("../beispiel/ldw.csv"))
        + "9901;1000,1\n1;205\n2;300002\n3;17\n18;2\n19;1\n20;11\n24;30062026\n");
    // Starts with the extended CSV and expects the entry at index 2 to be Bnr 300001.
    mainWindow = startAndChooseBetrieb(dir.resolve("home"), true, csv, 2, "300001");
    session = bean(WinPlausiSession.class);
  }

  /** F8 in der Haupttabelle; wartet auf den neuen Bericht und das wieder freigegebene Hauptfenster. */
  private static String checkWithF8() {
    // The loop compares by reference, so new contents count as a new report even when the text
    // equals the previous one. This lets the same Betrieb be checked repeatedly.
    String before = session.getCurrentFile().getErrorFileContents();
    press(onEdt(mainWindow::getMainTable), KeyEvent.VK_F8, 0);
    waitUntil(() -> session.getCurrentFile().getErrorFileContents() != before
        && onEdt(() -> mainWindow.getWindow().isEnabled()), "Betrieb prüfen");
    idle();
    return text();
  }

  private static JEditorPane editor() {
    return onEdt(() -> mainWindow.getResultBar().getEditor());
  }

  /**
   * The method reads the document model instead of getText, so the result has no HTML markup and
   * its offsets match caret positions.
   */
  private static String text() {
    // Leerzeichen im Bericht sind &nbsp;
    return onEdt(() -> editor().getDocument().getText(0, editor().getDocument().getLength()).replace('\u00a0', ' '));
  }

  /** Ausgewählte Variable im Bericht, Formular und Zelle der Haupttabelle. */
  private static String jumpedTo() {
    // For example, after the first F5 the selection is V1001S02, form V10 is shown and row 0,
    // column 1 is selected.
    return onEdt(() -> editor().getSelectedText() + " " + session.getSelectedForm().getName() + " "
        + mainWindow.getMainTable().getSelectedRow() + "," + mainWindow.getMainTable().getSelectedColumn());
  }

  @Test
  @Order(1)
  void f8ChecksBetriebWritesCodeAndTimeAndShowsReportInPane() {
    // The start time is in seconds, the unit it is compared in against 0016s02 below.
    long start = System.currentTimeMillis() / 1000;

    String report = checkWithF8();

    assertTrue(report.contains("ABFRAGE 1000.100 (*)"), report);
    assertEquals("inputstream", onEdt(() -> editor().getPage().getProtocol()));
    assertTrue(onEdt(() -> mainWindow.isResultBarRaised() && editor().isShowing()));
    // After the check, 0029s02 holds the Fkz 4, and 0016s02 holds a time no earlier than the start
    // taken above.
    assertEquals(4, session.getSelectedBetrieb().getBetriebsdatenManager().getField("0029s02").intValue());
    assertTrue(session.getSelectedBetrieb().getBetriebsdatenManager().getField("0016s02").longValue() >= start);
    JFrame selection = bean("betriebSelectionWindow", BetriebSelectionWindowImpl.class).getWindow();
    onEdt(() -> {
      JTable table = find(selection, JTable.class, t -> true);
      // The checked 300001 is now in row 3 of the selection table, with a non-empty check date in
      // column 3 and Fkz 4 in column 4.
      assertEquals("300001", table.getValueAt(3, 1));
      assertFalse(((String) table.getValueAt(3, 3)).isEmpty());
      assertEquals("4", table.getValueAt(3, 4));
      return null;
    });
  }

  @Test
  @Order(2)
  void reportInOwnWindowWhenSetInSettings() {
    // The setting is changed for this test only, so later tests again find the report in the pane.
    session.getSettings().setShowResultsInWindow(true);
    try {
      checkWithF8();

      JFrame own = window(JFrame.class, "Ergebnisse der Plausibilitätsprüfung");
      // The same editor instance is found by identity inside the separate window.
      assertTrue(onEdt(() -> find(own, JEditorPane.class, e -> e == editor()) != null));
      assertTrue(text().contains("ABFRAGE 1000.100 (*)"));
      assertFalse(onEdt(() -> mainWindow.getResultBar().getBar().isVisible()));
    } finally {
      session.getSettings().setShowResultsInWindow(false);
    }
  }

  @Test
  @Order(3)
  void f7HidesAndRaisesResultPane() {
    checkWithF8();

    // F7 toggles the pane. The first press hides it and the second shows it again, so later tests
    // find it visible.
    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_F7, 0);
    waitUntil(() -> !onEdt(() -> mainWindow.getResultBar().getBar().isVisible()), "Ergebnisbereich verborgen");
    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_F7, 0);
    waitUntil(() -> onEdt(() -> mainWindow.getResultBar().getBar().isVisible()), "Ergebnisbereich sichtbar");
  }

  @Test
  @Order(4)
  void nextAndPreviousQueryMoveCaret() {
    String report = checkWithF8();
    // The offset of the first ABFRAGE in the plain report text.
    int abfrage = report.indexOf("ABFRAGE");

    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_F4, 0);
    // F4 leaves the caret one character after the start of ABFRAGE, while Ctrl+F4 and the toolbar
    // leave it on the start.
    waitUntil(() -> onEdt(() -> editor().getCaretPosition()) == abfrage + 1, "nächste Abfrage");

    onEdt(() -> {
      // Putting the caret at the end forces the backward search to go back to the query.
      editor().setCaretPosition(report.length());
      return null;
    });
    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_F4, KeyEvent.CTRL_DOWN_MASK);
    waitUntil(() -> onEdt(() -> editor().getCaretPosition()) == abfrage, "vorherige Abfrage");
    onEdt(() -> {
      editor().setCaretPosition(report.length());
      return null;
    });
    toolBar("vorherige Abfrage");
    waitUntil(() -> onEdt(() -> editor().getCaretPosition()) == abfrage, "vorherige Abfrage (Werkzeugleiste)");
    // kurzer Bericht: der Bereich bleibt oben stehen (kein Versatz mit Resten des alten Bildes)
    assertEquals(0, onEdt(() -> ((JViewport) editor().getParent()).getViewPosition().y));
  }

  @Test
  @Order(5)
  void nextAndPreviousVariableSelectCellInMainTable() {
    checkWithF8();

    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_F5, 0);
    // The first F5 selects V1001S02 and cell 0,1 of V10. The toolbar then moves to V1002S02 at
    // 1,1, and Ctrl+F5 goes back.
    waitUntil(() -> jumpedTo().equals("V1001S02 V10 0,1"), "nächste Variable: " + jumpedTo());
    toolBar("nächste Variable");
    waitUntil(() -> jumpedTo().equals("V1002S02 V10 1,1"), "nächste Variable (Werkzeugleiste): " + jumpedTo());
    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_F5, KeyEvent.CTRL_DOWN_MASK);
    waitUntil(() -> jumpedTo().equals("V1001S02 V10 0,1"), "vorherige Variable: " + jumpedTo());
    assertEquals(0, onEdt(() -> ((JViewport) editor().getParent()).getViewPosition().y));
  }

  @Test
  @Order(6)
  void clickOnVariableInReportSelectsItsCell() {
    String report = checkWithF8();
    // The click point is two characters into V1002S02, at half the line height, in editor
    // coordinates.
    Rectangle r = onEdt(() -> editor().modelToView2D(report.indexOf("V1002S02") + 2).getBounds());

    JEditorPane editor = editor();
    // Pressed, released and clicked go out as one sequence on the EDT with button 1 and a click
    // count of 1, like a real click.
    SwingUtilities.invokeLater(() -> {
      for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
        editor.dispatchEvent(new MouseEvent(editor, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
            r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
      }
    });

    waitUntil(() -> jumpedTo().equals("V1002S02 V10 1,1"), "Klick auf V1002S02: " + jumpedTo());
  }

  @Test
  @Order(7)
  void errorSwitchedOffInV99IsShownAsDisabledWithFehlerabschaltung() {
    // Fehlerabschaltung lets the 9901 entry take effect.
    session.getSettings().setDisableErrors(true);
    try {
      String report = checkWithF8();

      // With Fehlerabschaltung on, the query line carries "Fehler abgeschaltet" and the text
      // "weicht mit 25" is absent.
      assertTrue(report.contains("ABFRAGE 1000.100 (*)  Fehler abgeschaltet"), report);
      assertFalse(report.contains("weicht mit 25"), report);
    } finally {
      session.getSettings().setDisableErrors(false);
    }
  }

  @Test
  @Order(8)
  void f4AndF5FollowTheReportOfTheNextCheckedBetrieb() {
    checkWithF8();
    // The F5 position in the first report is set up first, so the jumps after the second check
    // show that F4 and F5 follow the new report.
    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_F5, 0);
    waitUntil(() -> jumpedTo().equals("V1001S02 V10 0,1"), "nächste Variable im ersten Bericht: " + jumpedTo());

    // Ctrl+B brings up the Betrieb selection.
    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK);
    // der geprüfte 300001 steht nun als letzter in der Auswahl
    chooseBetrieb(2);
    waitUntil(() -> mainCells().contains("300002"), "V00 von 300002");
    String report = checkWithF8();

    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_F4, 0);
    // In the 300002 report the next query is 0003.001, and the caret again lands one past its
    // start.
    waitUntil(() -> onEdt(() -> editor().getCaretPosition()) == report.indexOf("ABFRAGE 0003.001") + 1, "nächste Abfrage");
    press(mainWindow.getWindow().getRootPane(), KeyEvent.VK_F5, 0);
    // Its variable V0003S02 lies in form V00, at row 2, column 1 of the main table.
    waitUntil(() -> jumpedTo().equals("V0003S02 V00 2,1"), "nächste Variable im zweiten Bericht: " + jumpedTo());
  }
}
