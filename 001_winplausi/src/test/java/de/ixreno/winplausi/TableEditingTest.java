/*
 * Edits cells of form V10 of the first Betrieb in the main table and checks both the table and the
 * Betrieb's data fields. Table column c maps to field column s0(c+1), and rows 0 to 3 map to 1001,
 * 1002, 1003 and the sum 1099, so edit at (1, 1) writes 1002s02. All tests share one started
 * application and the values that earlier tests left. Each test therefore touches its own cells
 * and sets the calculation settings it needs.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.answer;
import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.edit;
import static de.ixreno.winplausi.GuiTestSupport.idle;
import static de.ixreno.winplausi.GuiTestSupport.mainCells;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.press;
import static de.ixreno.winplausi.GuiTestSupport.selectForm;
import static de.ixreno.winplausi.GuiTestSupport.startAndChooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.ui.MainWindow;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Beispieldatei, erster Betrieb, Formular V10 (Zeilen 1001, 1002, 1003, 1099 = Summe; Spalten s02, s03, s04):
 * Zellen bearbeiten, automatische Berechnung, Rückgängig/Wiederherstellen mit den Tasten der Tabelle.
 */
class TableEditingTest {

  @TempDir
  static Path dir;
  static MainWindow mainWindow;
  static WinPlausiSession session;

  @BeforeAll
  static void openSampleFileOnV10() throws Exception {
    mainWindow = startAndChooseBetrieb(dir.resolve("home"), true, copySampleFile(dir), 0, "100001");
    session = mainWindow.getSession();
    selectForm("V10");
    // Waits for a V10 row label before any test edits the table.
    waitUntil(() -> mainCells().contains("Ackerland"), "V10");
  }

  @Test
  void valueInWrongFormatIsRefusedAndOldValueStays() {
    edit(mainWindow.getMainTable(), 0, 2, "abc");

    // The refusal dialog is answered before the table is read; idle lets the table settle.
    answer("entspricht nicht dem Format", JOptionPane.OK_OPTION);
    idle();
    // The old value 44 of 1001s03 stays, both shown and stored.
    assertEquals("44", onEdt(() -> mainWindow.getMainTable().getValueAt(0, 2)));
    assertEquals(new BigDecimal("44"), field("1001s03"));
  }

  @Test
  void editedValueIsStoredAndFormulasAreRecalculated() {
    // Settings are changed directly on the shared session, not through the window, so each test
    // sets them again.
    session.getSettings().setAutoCalculate(true);
    session.getSettings().setFromCellOnly(false);
    List<String> otherThreads = new CopyOnWriteArrayList<>();
    // Records the thread name of any table-model event fired off the EDT.
    TableModelListener listener = e -> {
      if (!SwingUtilities.isEventDispatchThread()) {
        otherThreads.add(Thread.currentThread().getName());
      }
    };
    mainWindow.getTableModel().addTableModelListener(listener);

    edit(mainWindow.getMainTable(), 1, 1, "30");

    // 45,5 + 30 + 1,5 = 77; the recalculation is awaited rather than expected at once.
    waitUntil(() -> is("77", field("1099s02")), "1099s02 = 45,5 + 30 + 1,5");
    assertEquals(new BigDecimal("30"), field("1002s02"));
    assertTrue(session.getCurrentFile().isOpenChanges());
    waitUntil(() -> is("77", cell(3, 1)), "Summe in der Tabelle");
    // Removed before asserting, so the listener does not stay for later tests.
    mainWindow.getTableModel().removeTableModelListener(listener);
    assertEquals(List.of(), otherThreads, "die Tabelle wird nur auf dem EDT geändert");
  }

  @Test
  void onlyThisCellRecalculatesTheFormulasUsingIt() {
    session.getSettings().setAutoCalculate(true);
    session.getSettings().setFromCellOnly(true);

    edit(mainWindow.getMainTable(), 1, 3, "7");

    // With fromCellOnly only the formulas using 1002s04 are recomputed: 1099s04 = 10 + 7 = 17.
    waitUntil(() -> is("17", field("1099s04")), "1099s04 = 10 + 7");
  }

  @Test
  void typingIntoASelectedBlockChangesOnlyTheEditedCell() {
    onEdt(() -> {
      JTable table = mainWindow.getMainTable();
      // Selects the block from (0,1) to (1,2) with extend=true, then edits (1,2), that is 1002s03;
      // the anchor field 1001s02 must keep 45.5.
      table.changeSelection(0, 1, false, false);
      table.changeSelection(1, 2, false, true);
      table.editCellAt(1, 2);
      ((JTextField) table.getEditorComponent()).setText("4");
      // stopCellEditing commits the typed value; its result is returned only so the block runs
      // through onEdt.
      return table.getCellEditor().stopCellEditing();
    });

    assertEquals(new BigDecimal("4"), field("1002s03"));
    assertEquals(new BigDecimal("45.5"), field("1001s02"));
  }

  @Test
  void ctrlZAndCtrlYUndoAndRedoACell() {
    // Auto calculation is off, so undo and redo touch only the edited cell.
    session.getSettings().setAutoCalculate(false);
    edit(mainWindow.getMainTable(), 2, 2, "9");
    assertEquals(new BigDecimal("9"), field("1003s03"));

    // Ctrl+Z goes through the table's key handling and must bring 1003s03 back to 1.5.
    press(mainWindow.getMainTable(), KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
    waitUntil(() -> is("1.5", cell(2, 2)), "alter Wert");
    assertEquals(new BigDecimal("1.5"), field("1003s03"));

    press(mainWindow.getMainTable(), KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK);
    waitUntil(() -> is("9", cell(2, 2)), "neuer Wert");
    assertEquals(new BigDecimal("9"), field("1003s03"));
  }

  private static BigDecimal field(String name) {
    return onEdt(() -> session.getSelectedBetrieb().getBetriebsdatenManager().getField(name));
  }

  private static BigDecimal cell(int row, int col) {
    // The table shows a decimal comma, e.g. "1,5"; replacing it gives "1.5" for BigDecimal.
    return new BigDecimal(onEdt(() -> mainWindow.getMainTable().getValueAt(row, col)).toString().replace(',', '.'));
  }

  private static boolean is(String expected, BigDecimal value) {
    // Null gives false, so waitUntil keeps polling while the field is unset; compareTo ignores
    // scale, so "77" matches 77.0, where equals would not.
    return value != null && new BigDecimal(expected).compareTo(value) == 0;
  }
}
