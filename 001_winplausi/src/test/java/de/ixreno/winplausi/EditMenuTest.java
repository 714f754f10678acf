package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.edit;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.idle;
import static de.ixreno.winplausi.GuiTestSupport.mainCells;
import static de.ixreno.winplausi.GuiTestSupport.menu;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.press;
import static de.ixreno.winplausi.GuiTestSupport.selectForm;
import static de.ixreno.winplausi.GuiTestSupport.startAndChooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.toolBar;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.ui.MainWindow;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Menü "Bearbeiten" mit Werkzeugleiste und Tasten auf V10 des ersten Betriebs der Beispieldatei (Zeilen 1001, 1002,
 * 1003, 1099 = Summe; Spalten s02, s03, s04), ohne automatische Berechnung.
 */
class EditMenuTest {

  /**
   * Static, so one temporary directory holds the home directory and the file copy for all tests.
   */
  @TempDir
  static Path dir;
  static Path csv;
  static MainWindow mainWindow;
  static WinPlausiSession session;

  @BeforeAll
  static void openSampleFileOnV10() throws Exception {
    csv = copySampleFile(dir);
    mainWindow = startAndChooseBetrieb(dir.resolve("home"), true, csv, 0, "100001");
    session = mainWindow.getSession();
    selectForm("V10");
    // The text "Ackerland" appearing in the main table shows that the V10 form has been loaded.
    waitUntil(() -> mainCells().contains("Ackerland"), "V10");
  }

  @Test
  void copiedBlockIsPastedIntoCellsAndTextFromTheClipboardToo() throws Exception {
    select(0, 1, 1, 1);
    menu("Kopieren");
    // A one-column block is copied as each cell followed by a newline; with cells 12 and 3 the
    // clipboard holds "12\n3\n".
    waitUntil(() -> (cell(0, 1) + "\n" + cell(1, 1) + "\n").equals(clipboard()), "Block in der Zwischenablage");

    select(0, 3, 0, 3);
    // Only the top-left cell is selected, yet the two-row block fills (0,3) and (1,3).
    toolBar("Einfügen");
    waitUntil(() -> cell(0, 3).equals(cell(0, 1)) && cell(1, 3).equals(cell(1, 1)), "Block eingefügt");
    // compareTo ignores scale, so values such as 5 and 5.00 count as equal here.
    assertEquals(0, field("1001s02").compareTo(field("1001s04")));

    onEdt(() -> {
      // Text from outside the program: the tab moves "8" into the next column, so (2,1) gets 7 and
      // (2,2) gets 8.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("7\t8\n"), null);
      return null;
    });
    select(2, 1, 2, 1);
    press(mainWindow.getMainTable(), KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
    waitUntil(() -> "7".equals(cell(2, 1)) && "8".equals(cell(2, 2)), "Text aus der Zwischenablage");
    assertEquals(new BigDecimal("8"), field("1003s03"));
  }

  @Test
  void pastedTextThatIsNoNumberLeavesTheCellAsItWas() {
    String value = cell(0, 2);
    onEdt(() -> {
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("abc\n"), null);
      return null;
    });
    select(0, 2, 0, 2);

    press(mainWindow.getMainTable(), KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
    // Nothing changes that could be waited for, so the test only lets the event queue run before
    // comparing.
    idle();

    assertEquals(value, cell(0, 2));
  }

  @Test
  void cutEmptiesTheCellAlsoInTheSavedFile() throws Exception {
    String value = cell(1, 2);
    select(1, 2, 1, 2);

    menu("Ausschneiden");

    waitUntil(() -> cell(1, 2).isEmpty(), "Zelle geleert");
    // Cutting also puts the value on the clipboard, in the same newline-ended form used by copy.
    assertEquals(value + "\n", clipboard());
    assertNull(field("1002s03"));
    menu("Speichern");
    waitUntil(() -> !session.getCurrentFile().isOpenChanges(), "gespeichert");
    List<String> lines = Files.readAllLines(csv);
    int betrieb = lines.indexOf("0002;100001;");
    // Starts at the key line of Betrieb 100001 and takes the first later line of 1002, so lines of
    // other Betriebe are not matched.
    String line = lines.subList(betrieb, lines.size()).stream().filter(l -> l.startsWith("1002;")).findFirst().get();
    // Limit -1 keeps trailing empty fields; with "1002;5;;" the third field is "" instead of the
    // split dropping it.
    assertEquals("", line.split(";", -1)[2]);
  }

  @Test
  void cutOfALineKeepsItsDescription() {
    String description = cell(2, 0);
    // The selection includes the description column, yet only the value cell may be emptied.
    select(2, 0, 2, 1);

    menu("Ausschneiden");

    waitUntil(() -> cell(2, 1).isEmpty(), "Wert ausgeschnitten");
    assertEquals(description, cell(2, 0));
  }

  @Test
  void pastedBlockIsUndoneAndRedone() throws Exception {
    String first = cell(2, 2);
    String second = cell(2, 3);
    onEdt(() -> {
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("5\t6\n"), null);
      return null;
    });
    select(2, 2, 2, 2);
    menu("Einfügen");
    waitUntil(() -> "5".equals(cell(2, 2)) && "6".equals(cell(2, 3)), "eingefügt");

    menu("Rückgängig");
    waitUntil(() -> first.equals(cell(2, 2)) && second.equals(cell(2, 3)), "rückgängig");
    // Display values use a decimal comma, so "12,5" becomes 12.5; an empty cell means the field is
    // null.
    assertEquals(first.isEmpty() ? null : new BigDecimal(first.replace(',', '.')), field("1003s03"));

    toolBar("Wiederherstellen");
    waitUntil(() -> "5".equals(cell(2, 2)) && "6".equals(cell(2, 3)), "wiederhergestellt");
    assertEquals(new BigDecimal("6"), field("1003s04"));
  }

  @Test
  void loeschenEmptiesTheSelectedCellOnce() throws Exception {
    edit(mainWindow.getMainTable(), 2, 3, "4");
    JFrame frame = mainWindow.getWindow();
    // The real mouse click with -1, -1 lands five pixels inside the Kopieren toolbar button, not
    // on a table cell.
    robotClick(onEdt(() -> find(frame, JButton.class, b -> "Kopieren".equals(b.getToolTipText()))), -1, -1);

    menu("Löschen");

    waitUntil(() -> cell(2, 3).isEmpty(), "Zelle gelöscht");
    assertNull(field("1003s04"));
    edit(mainWindow.getMainTable(), 2, 3, "3");
    // The wait gives a repeated delete key time to arrive; if one came, 1003s04 would be null
    // again instead of 3.
    Thread.sleep(500);
    idle();
    assertEquals(new BigDecimal("3"), field("1003s04"), "Entf wiederholt sich nicht");
  }

  @Test
  void allesAuswaehlenAndTheRowHeaderSelectTheWholeTable() throws Exception {
    JTable table = mainWindow.getMainTable();
    // Clicks into cell (0,1) so that the table gets the focus first.
    robotClick(table, 0, 1);

    menu("Alles auswählen");
    // Four rows by four columns is the whole V10 table, the description column included.
    waitUntil(() -> onEdt(() -> table.getSelectedRowCount() == 4 && table.getSelectedColumnCount() == 4), "alles");

    select(0, 1, 0, 1);
    Component corner = onEdt(() -> ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table))
        .getCorner(JScrollPane.UPPER_LEFT_CORNER));
    // The upper-left corner of the scroll pane must select the whole table just as the menu item
    // does.
    robotClick(corner, -1, -1);
    waitUntil(() -> onEdt(() -> table.getSelectedRowCount() == 4 && table.getSelectedColumnCount() == 4), "alles");
  }

  @Test
  void sumsAreFormedForTheSelectedCellsOrForAll() {
    edit(mainWindow.getMainTable(), 0, 2, "50");
    // Both edits leave the stored sums 1099s02 and 1099s03 out of date.
    edit(mainWindow.getMainTable(), 0, 1, "100");
    select(3, 1, 3, 1);

    // Only the s02 sum cell is selected, so only 1099s02 may be recomputed; 1099s03 has to stay
    // different until "Alle Summen bilden" runs.
    menu("Summe(n) bilden");
    waitUntil(() -> sum("s02").compareTo(field("1099s02")) == 0, "Summe s02");
    assertEquals(0, sum("s02").compareTo(new BigDecimal(cell(3, 1).replace(',', '.'))));
    assertNotEquals(0, sum("s03").compareTo(field("1099s03")), "nur die gewählte Summe");

    menu("Alle Summen bilden");
    waitUntil(() -> sum("s03").compareTo(field("1099s03")) == 0, "Summe s03");
  }

  private static void select(int row, int col, int lastRow, int lastCol) {
    onEdt(() -> {
      JTable table = mainWindow.getMainTable();
      table.changeSelection(row, col, false, false);
      // The first call sets the anchor, and the second with extend set spans the rectangle up to
      // the last cell.
      table.changeSelection(lastRow, lastCol, false, true);
      return null;
    });
  }

  /** Mausklick wie der Benutzer (das Fenster erhält den Fokus für die Tasten, die das Programm per Robot sendet). */
  private static void robotClick(Component component, int row, int col) throws Exception {
    Point point = onEdt(() -> {
      Point p = component.getLocationOnScreen();
      // For a table and a row of 0 or more the point moves to that cell; -1 clicks near the
      // component's own top-left corner.
      if (component instanceof JTable table && row >= 0) {
        Rectangle r = table.getCellRect(row, col, true);
        p.translate(r.x, r.y);
      }
      // Five pixels inward keep the click off the border.
      p.translate(5, 5);
      return p;
    });
    Robot robot = new Robot();
    robot.mouseMove(point.x, point.y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    // The robot's events are flushed before idle waits for the Swing queue.
    robot.waitForIdle();
    idle();
  }

  private static String cell(int row, int col) {
    // String.valueOf turns a null cell into "null" instead of throwing an exception.
    return String.valueOf(onEdt(() -> mainWindow.getMainTable().getValueAt(row, col)));
  }

  private static String clipboard() {
    return onEdt(() -> (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
  }

  private static BigDecimal field(String name) {
    return onEdt(() -> session.getSelectedBetrieb().getBetriebsdatenManager().getField(name));
  }

  private static BigDecimal sum(String col) {
    BigDecimal sum = BigDecimal.ZERO;
    for (String line : List.of("1001", "1002", "1003")) {
      BigDecimal value = field(line + col);
      // Empty fields are skipped: for 100, null and 5 the sum is 105.
      sum = value == null ? sum : sum.add(value);
    }
    return sum;
  }
}
