/*
 * Drives the "Betriebe bearbeiten" window of one running program on a copy of the sample file,
 * which is opened once for the whole class in openSample, and checks each action both in the
 * window's table and in the file on disk. The static fields dir, csv and frame are set once and
 * shared, so every change a test makes stays in the file for the tests after it. Each test fetches
 * the window through editWindow, because an earlier test may have closed it. The window's table is
 * read as one flat cell list with three cells per row: Buchstelle, Betriebsnummer and Land.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.all;
import static de.ixreno.winplausi.GuiTestSupport.answer;
import static de.ixreno.winplausi.GuiTestSupport.button;
import static de.ixreno.winplausi.GuiTestSupport.cells;
import static de.ixreno.winplausi.GuiTestSupport.choose;
import static de.ixreno.winplausi.GuiTestSupport.click;
import static de.ixreno.winplausi.GuiTestSupport.component;
import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.fillBetriebskennung;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.idle;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.startAndChooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Fenster "Betriebe bearbeiten" (Datei → Betriebe bearbeiten) auf der Beispieldatei: Filter, Neu, Ändern, Löschen,
 * Importieren, Exportieren, Schliessen. Jeder Test nutzt eigene Betriebe.
 */
class BetriebEditWindowTest {

  /**
   * Static, so one temporary directory serves all tests; it holds both the program's home
   * directory and the copied sample file.
   */
  @TempDir
  static Path dir;

  /**
   * Working copy that the window edits and that betriebe reads back after each change.
   */
  static Path csv;
  /**
   * Main window, used to reach the menu items and, in the close test, to see whether it is enabled
   * again.
   */
  static JFrame frame;

  @BeforeAll
  static void openSample() throws Exception {
    csv = copySampleFile(dir);
    // Starts the program on the copy and chooses the first Betrieb, 100001, so that the "Betriebe
    // bearbeiten" menu item can be used.
    frame = startAndChooseBetrieb(dir.resolve("home"), true, csv, 0, "100001").getWindow();
  }

  /** Das Fenster "Betriebe bearbeiten"; ist es zu, wird es über das Menü geöffnet. */
  private static JFrame editWindow() {
    // Swing state is read on the event thread; the menu is clicked only when no showing frame has
    // this title, so an open window is reused rather than opened a second time.
    boolean showing = onEdt(() -> Arrays.stream(Window.getWindows())
        .anyMatch(w -> w.isShowing() && w instanceof JFrame && "Betriebe bearbeiten".equals(((JFrame) w).getTitle())));
    if (!showing) {
      click(button(frame, JMenuItem.class, "Betriebe bearbeiten"));
    }
    // Looks the frame up by class and title in both cases, whether it was just opened or was
    // already showing.
    return window(JFrame.class, "Betriebe bearbeiten");
  }

  private static JTable table(JFrame window) {
    // The predicate accepts any table, so the first table found is used; the window is expected to
    // hold just one.
    return onEdt(() -> find(window, JTable.class, t -> true));
  }

  /** Betriebsnummern der Tabelle. */
  private static List<String> nummern(JFrame window) {
    List<String> cells = cells(table(window));
    List<String> nummern = new ArrayList<>();
    // Starting at index 1 and stepping by 3 picks the Betriebsnummer of each row; for the cells
    // [205, 300001, 3] the result is [300001].
    for (int i = 1; i < cells.size(); i += 3) {
      nummern.add(cells.get(i));
    }
    return nummern;
  }

  /** Wählt die Zeile des Betriebs (Betriebsnummer), null: keine Auswahl. */
  static void select(JFrame window, String nummer) {
    JTable table = table(window);
    // indexOf gives -1 for null, but the row is only used when a number was given.
    int row = nummern(window).indexOf(nummer);
    onEdt(() -> {
      // Clearing first means that null leaves no row selected, which is the case the Ändern,
      // Löschen and Exportieren tests use to get their hint dialogs.
      table.clearSelection();
      if (nummer != null) {
        table.changeSelection(row, 0, false, false);
      }
      return null;
    });
  }

  /** Betriebe der Datei als "Betriebsnummer/Land". */
  private static List<String> betriebe(Path file) throws Exception {
    // Multiline pattern: a line "2;<number>" with any leading zeros and an optional trailing
    // semicolon, followed directly by a line "3;<land>". For "0002;100003;\n0003;9;" it yields
    // "100003/9".
    Matcher m = Pattern.compile("(?m)^0*2;(\\d+);?\\n0*3;(\\d+)").matcher(Files.readString(file));
    List<String> betriebe = new ArrayList<>();
    while (m.find()) {
      betriebe.add(m.group(1) + "/" + m.group(2));
    }
    return betriebe;
  }

  @Test
  void bstAndBnrFieldsFilterByPrefix() {
    JFrame window = editWindow();
    // The first text field filters the Buchstelle column and the second filters the Betriebsnummer
    // column.
    List<JTextField> filter = all(window, JTextField.class);

    onEdt(() -> {
      filter.get(0).setText("2");
      return null;
    });
    // With Buchstelle "2" only the single row 205/300001/3 is left; the table is read straight
    // after setText, with no wait.
    assertEquals(List.of("205", "300001", "3"), cells(table(window)));
    onEdt(() -> {
      filter.get(0).setText("");
      filter.get(1).setText("10000");
      return null;
    });
    // Each remaining number must start with the prefix "10000", and 100002 must still be among
    // them.
    assertTrue(nummern(window).stream().allMatch(n -> n.startsWith("10000")) && nummern(window).contains("100002"));
    onEdt(() -> {
      filter.get(1).setText("");
      return null;
    });
    assertTrue(nummern(window).contains("300001"));
  }

  @Test
  void newRefusesADuplicateKeyAndAddsTheBetriebToTheFile() throws Exception {
    JFrame window = editWindow();
    click(button(window, JButton.class, "Neu"));
    // The key 205/300001/3 is already in the sample file; the refusal shows up as the
    // Betriebskennung frame staying open after the click and an idle wait.
    JFrame kennung = fillBetriebskennung("205", "300001", 3, 1, 2);
    click(button(kennung, JButton.class, "Ok"));
    idle();
    assertTrue(onEdt(kennung::isShowing), "Schlüssel 205/300001/3 gibt es schon");

    // The same frame is filled again without pressing Neu a second time, this time with a key that
    // is not yet in the file.
    fillBetriebskennung("101", "100003", 9, 1, 2);
    click(button(kennung, JButton.class, "Ok"));
    waitUntil(() -> nummern(window).contains("100003"), "100003 in der Tabelle");
    assertFalse(onEdt(kennung::isShowing));
    // The new Betrieb must also be in the file on disk, not only in the table.
    assertTrue(betriebe(csv).contains("100003/9"));

    click(button(window, JButton.class, "Neu"));
    click(button(fillBetriebskennung("101", "100004", 9, 1, 2), JButton.class, "Abbruch"));
    // Waits on the earlier frame reference, so the test expects the Betriebskennung window to be
    // the same object each time it opens.
    waitUntil(() -> !onEdt(kennung::isShowing), "Abbruch");
    assertFalse(nummern(window).contains("100004"));
  }

  @Test
  void changeAsksForASelectionAndRewritesTheKennung() throws Exception {
    JFrame window = editWindow();
    select(window, null);
    click(button(window, JButton.class, "Ändern"));
    // With nothing selected, Ändern must only bring up the hint dialog, which is confirmed with
    // OK.
    answer("Bitte wählen Sie einen Betrieb", JOptionPane.OK_OPTION);

    select(window, "100002");
    click(button(window, JButton.class, "Ändern"));
    JFrame kennung = window(JFrame.class, "Betriebskennung");
    @SuppressWarnings("rawtypes")
    List<JComboBox> combos = all(kennung, JComboBox.class);
    // The second text field of the dialog comes filled with the selected Betrieb's number.
    assertEquals("100002", onEdt(() -> all(kennung, JTextField.class).get(1).getText()));
    onEdt(() -> {
      combos.get(0).setSelectedIndex(3);
      return null;
    });
    click(button(kennung, JButton.class, "Ok"));
    waitUntil(() -> !onEdt(kennung::isShowing), "Betriebskennung geschlossen");
    // Index 3 × row + 2 is the Land cell of that row; if 100002 is in row 1, this reads cell 5,
    // which must now be "3".
    assertEquals("3", cells(table(window)).get(3 * nummern(window).indexOf("100002") + 2));
    // The key is rewritten in place: 100002/3 is present and the old entry 100002/9 is gone.
    assertTrue(betriebe(csv).contains("100002/3") && !betriebe(csv).contains("100002/9"));
  }

  @Test
  void deleteAsksForASelectionAndConfirmationAndRemovesTheBetrieb() throws Exception {
    JFrame window = editWindow();
    select(window, null);
    click(button(window, JButton.class, "Löschen"));
    answer("die Sie löschen möchten", JOptionPane.OK_OPTION);

    List<JTextField> filter = all(window, JTextField.class);
    onEdt(() -> {
      // The filter narrows the table to 100001 before the row is selected, so the selection and
      // the delete act on that row.
      filter.get(1).setText("100001");
      return null;
    });
    select(window, "100001");
    click(button(window, JButton.class, "Löschen"));
    answer("wirklich gelöscht", JOptionPane.YES_OPTION);
    waitUntil(() -> !nummern(window).contains("100001"), "100001 gelöscht");
    // Only the selected Betrieb leaves the file; 300001/3 stays in it.
    assertFalse(betriebe(csv).contains("100001/9"));
    assertTrue(betriebe(csv).contains("300001/3"));
    onEdt(() -> {
      filter.get(1).setText("");
      return null;
    });
    // Clearing the filter must bring back all the other Betriebe.
    waitUntil(() -> nummern(window).contains("300001"), "ohne Filter wieder alle Betriebe");
  }

  @Test
  void exportCancelledAfterTheWorkDirectoryWasChosenSaysNothingWasExported() {
    click(button(frame, JMenuItem.class, "Einstellungen"));
    JFrame settings = window(JFrame.class, "Einstellungen");
    // In the settings window, the button that has an icon opens the chooser in which the work
    // directory is picked.
    click(onEdt(() -> find(settings, JButton.class, b -> b.getIcon() != null)));
    choose(dir.toFile());
    idle();
    click(button(settings, JButton.class, "Abbruch"));
    JFrame window = editWindow();
    select(window, "300001");
    click(button(window, JButton.class, "Exportieren"));
    // Finds the open file chooser and cancels it on the event thread, after which the export must
    // report that nothing was written.
    JFileChooser chooser = component(JFileChooser.class, c -> true);
    SwingUtilities.invokeLater(chooser::cancelSelection);
    answer("Es wurden keine Betriebe exportiert.", JOptionPane.OK_OPTION);
  }

  @Test
  void importAddsTheBetriebeOfAnotherFile() throws Exception {
    Path other = Files.writeString(dir.resolve("andere.csv"), "1;101\n2;400001\n3;2\n19;1\n20;11\n");
    JFrame window = editWindow();
    click(button(window, JButton.class, "Importieren"));
    choose(other.toFile());
    // Import first asks whether existing data may be overwritten; Yes lets it go on to report one
    // imported Betrieb.
    answer("überschrieben", JOptionPane.YES_OPTION);
    answer("Es wurden 1 Betriebe importiert", JOptionPane.OK_OPTION);
    // The window is fetched on each poll, so it is reopened through the menu if it is not showing
    // after the import.
    waitUntil(() -> nummern(editWindow()).contains("400001"), "400001 in der Tabelle");
    assertTrue(betriebe(csv).contains("400001/2"));
  }

  @Test
  void exportWritesTheSelectedBetriebeOrSaysWhyNot() throws Exception {
    Path export = dir.resolve("export.csv");
    JFrame window = editWindow();
    select(window, "300001");
    click(button(window, JButton.class, "Exportieren"));
    choose(export.toFile());
    answer("Es wurde 1 Betrieb exportiert", JOptionPane.OK_OPTION);
    // The export file must hold exactly the one selected Betrieb.
    assertEquals(List.of("300001/3"), betriebe(export));

    select(window, null);
    click(button(window, JButton.class, "Exportieren"));
    answer("die Sie exportieren möchten", JOptionPane.OK_OPTION);

    select(window, "300001");
    click(button(window, JButton.class, "Exportieren"));
    JFileChooser chooser = component(JFileChooser.class, c -> true);
    SwingUtilities.invokeLater(chooser::cancelSelection);
    answer("Es wurden keine Betriebe exportiert.", JOptionPane.OK_OPTION);
  }

  @Test
  void closeHidesTheWindowAndEnablesTheMainWindow() {
    JFrame window = editWindow();
    click(button(window, JButton.class, "Schliessen"));
    // Closing must both hide the window and enable the main window again; both are checked in one
    // event-thread read.
    waitUntil(() -> onEdt(() -> !window.isShowing() && frame.isEnabled()), "Fenster zu, Hauptfenster frei");
  }
}
