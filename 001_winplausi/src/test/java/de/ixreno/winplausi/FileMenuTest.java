package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.answer;
import static de.ixreno.winplausi.GuiTestSupport.assertProcessEndsWithExitCodeZero;
import static de.ixreno.winplausi.GuiTestSupport.bean;
import static de.ixreno.winplausi.GuiTestSupport.button;
import static de.ixreno.winplausi.GuiTestSupport.cells;
import static de.ixreno.winplausi.GuiTestSupport.choose;
import static de.ixreno.winplausi.GuiTestSupport.chooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.click;
import static de.ixreno.winplausi.GuiTestSupport.component;
import static de.ixreno.winplausi.GuiTestSupport.edit;
import static de.ixreno.winplausi.GuiTestSupport.fillBetriebskennung;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.idle;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.press;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.ui.MainWindow;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Menü Datei: Neu, Öffnen, Betrieb wählen, Speichern (unter), Schliessen, Zusammenfügen, Beenden und [X].
 */
class FileMenuTest {

  /**
   * Static, so the program started once keeps one home directory for the whole class.
   */
  @TempDir
  static Path home;

  /**
   * Instance field, so each test gets an empty directory of its own.
   */
  @TempDir
  Path dir;

  static MainWindow mainWindow;
  static JFrame frame;
  static WinPlausiSession session;

  @BeforeAll
  static void startWithoutFile() throws Exception {
    GuiTestSupport.start(home, true);
    // The program opens a file chooser at startup; cancelling it leaves the main window with no
    // file open.
    JFileChooser chooser = component(JFileChooser.class, c -> true);
    SwingUtilities.invokeLater(chooser::cancelSelection);
    mainWindow = bean("mainWindow", MainWindow.class);
    frame = mainWindow.getWindow();
    session = bean(WinPlausiSession.class);
    idle();
  }

  private Path sample(String name) throws Exception {
    // The sample is found relative to the working directory; Files.copy fails if the name already
    // exists in this test's directory.
    return Files.copy(Paths.get("../beispiel/ldw.csv"), dir.resolve(name));
  }

  private static void menu(String item) {
    click(button(frame, JMenuItem.class, item));
  }

  private static void key(int keyCode, int modifiers) {
    press(frame.getRootPane(), keyCode, modifiers);
  }

  private static JButton toolBarButton(String tooltip) {
    return onEdt(() -> find(frame, JButton.class, b -> tooltip.equals(b.getToolTipText())));
  }

  /** Öffnet die Datei über das Menü und wählt den ersten Betrieb (100001). */
  private static void open(Path csv) {
    menu("Öffnen");
    choose(csv.toFile());
    chooseBetrieb(0);
    // erst nach dem Ok-Klick (invokeLater) warten: die Tabelle einer vorher geöffneten Datei zeigt 100001 schon
    idle();
    waitUntil(() -> shows("100001"), "V00 von 100001");
  }

  /** Die Haupttabelle zeigt die V00 des Betriebs. */
  private static boolean shows(String nummer) {
    // Before any file is open there is no main table, so the null check comes first.
    return mainWindow.getMainTable() != null && cells(mainWindow.getMainTable()).contains(nummer);
  }

  /** Wert in Zeile 0018 (Betriebstyp) des Betriebs 100001 in der Datei. */
  private static String betriebstyp(Path csv) throws Exception {
    Matcher m = Pattern.compile("(?s)\\n0*2;100001;?\\n.*?\\n0*18;(\\d+)").matcher("\n" + Files.readString(csv));
    assertTrue(m.find());
    return m.group(1);
  }

  @Test
  void newFileChecksTheKennungAndWritesTheFirstBetrieb() throws Exception {
    Path csv = dir.resolve("neu.csv");
    key(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
    choose(csv.toFile());

    JFrame kennung = fillBetriebskennung("101", "", 2, 2, 2);
    click(button(kennung, JButton.class, "Ok"));
    idle();
    // An empty Betriebsnummer is refused: the dialog stays open and no file has been written.
    assertTrue(onEdt(kennung::isShowing), "leere Betriebsnummer abgewiesen");
    assertFalse(Files.exists(csv));

    fillBetriebskennung("101", "400001", 2, 2, 2);
    click(button(kennung, JButton.class, "Ok"));
    waitUntil(() -> !onEdt(kennung::isShowing), "Betriebskennung geschlossen");
    String data = Files.readString(csv);
    assertTrue(data.contains("0001;101") && data.contains("0002;400001") && data.contains("0003;2;")
        && data.contains("0019;2;") && data.contains("0020;11;"), data);
    // Main window enabled again and titled with the new file's name.
    assertTrue(onEdt(() -> frame.isEnabled() && frame.getTitle().contains("neu.csv")));
  }

  @Test
  void openFromToolBarAndChooseBetriebByDoubleClickOkOrAbbruch() throws Exception {
    click(toolBarButton("Öffnen"));
    choose(Files.writeString(dir.resolve("leer.csv"), "").toFile());
    // An empty file yields no Betriebe, and only a message is shown.
    answer("keine Betriebe eingelesen", JOptionPane.OK_OPTION);
    click(toolBarButton("Öffnen"));
    choose(sample("ldw.csv").toFile());
    JFrame selection = window(JFrame.class, "Betrieb wählen");
    JTable table = onEdt(() -> find(selection, JTable.class, t -> true));
    onEdt(() -> {
      table.setRowSelectionInterval(2, 2);
      // A synthetic click with a click count of 2 at x 5 and two pixels below the top of row 2
      // stands in for a double click, which must open Betrieb 300001.
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5,
          table.getCellRect(2, 0, true).y + 2, 2, false, MouseEvent.BUTTON1));
      return null;
    });
    waitUntil(() -> shows("300001"), "V00 von 300001");
    assertFalse(onEdt(selection::isShowing));

    key(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
    JFrame again = window(JFrame.class, "Betrieb wählen");
    JTable rows = onEdt(() -> find(again, JTable.class, t -> true));
    // While the selection is open the main window is disabled and row 0 is preselected.
    waitUntil(() -> onEdt(() -> !frame.isEnabled() && rows.getSelectedRow() == 0), "Auswahl offen");
    onEdt(() -> {
      rows.clearSelection();
      return null;
    });
    click(button(again, JButton.class, "Ok"));
    // Ok with no row selected only brings up a hint, and the window stays open.
    answer("Bitte wählen Sie einen Betrieb", JOptionPane.OK_OPTION);
    click(button(again, JButton.class, "Abbruch"));
    waitUntil(() -> onEdt(() -> !again.isShowing() && frame.isEnabled()), "Abbruch");
    // Abbruch leaves the session with no selected Betrieb.
    assertNull(session.getSelectedBetrieb());
  }

  @Test
  void saveWritesChangesAndSaveAsOverwritesAndRemovesOldResults() throws Exception {
    Path csv = sample("ldw.csv");
    open(csv);
    edit(mainWindow.getMainTable(), 5, 1, "2");
    key(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
    waitUntil(() -> !session.getCurrentFile().isOpenChanges(), "gespeichert");
    assertEquals("2", betriebstyp(csv));

    Path target = Files.writeString(dir.resolve("ziel.csv"), "alt");
    // Files next to the target with these suffixes must be removed when the target is overwritten.
    for (String suffix : new String[] {".pcp", ".html", ".log"}) {
      Files.writeString(dir.resolve("ziel" + suffix), "alt");
    }
    menu("Speichern unter");
    choose(target.toFile());
    answer("bereits vorhanden", JOptionPane.YES_OPTION);
    waitUntil(() -> onEdt(() -> frame.getTitle().contains("ziel.csv")), "Titel mit ziel.csv");
    assertEquals("2", betriebstyp(target));
    assertTrue(Files.readString(target).contains("300001"));
    // None of the three files may be left after the overwrite.
    assertFalse(Files.exists(dir.resolve("ziel.pcp")) || Files.exists(dir.resolve("ziel.html"))
        || Files.exists(dir.resolve("ziel.log")));
  }

  @Test
  void closeAsksToSaveCancelKeepsNoDiscardsYesSaves() throws Exception {
    Path csv = sample("ldw.csv");
    String original = Files.readString(csv);
    open(csv);
    edit(mainWindow.getMainTable(), 5, 1, "2");

    click(toolBarButton("Schliessen"));
    answer("Änderungen speichern", JOptionPane.CANCEL_OPTION);
    idle();
    // Cancel leaves the file open.
    assertTrue(session.getCurrentFile() != null);

    key(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
    answer("Änderungen speichern", JOptionPane.NO_OPTION);
    waitUntil(() -> session.getCurrentFile() == null, "Datei geschlossen");
    // No closes the file without writing it, and Speichern is disabled afterwards.
    assertEquals(original, Files.readString(csv));
    assertFalse(onEdt(() -> button(frame, JMenuItem.class, "Speichern").isEnabled()));

    open(csv);
    edit(mainWindow.getMainTable(), 5, 1, "2");
    menu("Schliessen");
    answer("Änderungen speichern", JOptionPane.YES_OPTION);
    waitUntil(() -> session.getCurrentFile() == null, "Datei geschlossen");
    // Yes writes the change before the file is closed.
    assertEquals("2", betriebstyp(csv));
  }

  @Test
  void openingAFileLeavesNoProgressBarShowing() throws Exception {
    open(sample("ldw.csv"));
    idle();
    // Checks every showing window for a progress bar.
    assertFalse(onEdt(() -> Arrays.stream(Window.getWindows())
        .anyMatch(w -> w.isShowing() && find(w, JProgressBar.class, p -> true) != null)));
  }

  @Test
  void changesThatCannotBeSavedInPlaceAreSavedWhereTheUserChooses() throws Exception {
    Path gone = Files.createDirectory(dir.resolve("weg"));
    Path csv = Files.copy(Paths.get("../beispiel/ldw.csv"), gone.resolve("ldw.csv"));
    open(csv);
    edit(mainWindow.getMainTable(), 5, 1, "2");
    // File and directory are deleted, so saving in place can only fail.
    Files.delete(csv);
    Files.delete(gone);

    menu("Zusammenfügen");
    answer("Änderungen speichern", JOptionPane.YES_OPTION);
    answer("nicht gefunden", JOptionPane.OK_OPTION);
    // Waits for the chooser with this title, which is offered after the "nicht gefunden" message.
    component(JFileChooser.class, c -> "Datei speichern unter...".equals(c.getDialogTitle()));
    Path target = dir.resolve("gerettet.csv");
    choose(target.toFile());
    JFileChooser merge = component(JFileChooser.class, c -> c.isMultiSelectionEnabled());
    // Cancels the merge chooser that follows; by then the rescued file must be written.
    SwingUtilities.invokeLater(merge::cancelSelection);
    assertEquals("2", betriebstyp(target));
  }

  @Test
  void saveAsAndNewAskBeforeOverwritingTheNameWithCsv() throws Exception {
    open(sample("ldw.csv"));
    Path target = Files.writeString(dir.resolve("ziel.csv"), "alt");
    menu("Speichern unter");
    // The name is given without an extension; the question about an existing file comes because
    // ".csv" is added, and No keeps the old content.
    choose(dir.resolve("ziel").toFile());
    answer("bereits vorhanden", JOptionPane.NO_OPTION);
    menu("Neu");
    choose(dir.resolve("ziel").toFile());
    answer("bereits vorhanden", JOptionPane.NO_OPTION);
    idle();
    assertEquals("alt", Files.readString(target));
  }

  @Test
  void mergeJoinsTwoOrMoreFilesAndAsksForAtLeastTwo() throws Exception {
    File first = sample("eins.csv").toFile();
    File second = Files.writeString(dir.resolve("zwei.csv"), "1;101\n2;400001\n3;2\n19;1\n20;11\n").toFile();

    key(KeyEvent.VK_Z, InputEvent.ALT_DOWN_MASK);
    JFileChooser chooser = component(JFileChooser.class, c -> c.isMultiSelectionEnabled());
    // The chooser is filled and approved on the event thread, so two files are selected without
    // user input.
    SwingUtilities.invokeLater(() -> {
      chooser.setSelectedFiles(new File[] {first, second});
      chooser.approveSelection();
    });
    // The output name without an extension becomes zusammen.csv.
    choose(dir.resolve("zusammen").toFile());
    Path merged = dir.resolve("zusammen.csv");
    waitUntil(() -> Files.exists(merged), "zusammen.csv");
    String data = Files.readString(merged);
    // The merged file starts with the whole first file and ends with the second file's lines.
    assertTrue(data.startsWith(Files.readString(first.toPath())) && data.endsWith("2;400001\n3;2\n19;1\n20;11\n"));

    menu("Zusammenfügen");
    JFileChooser single = component(JFileChooser.class, c -> c.isMultiSelectionEnabled());
    SwingUtilities.invokeLater(() -> {
      single.setSelectedFiles(new File[] {first});
      single.approveSelection();
    });
    // A single chosen file is refused with a hint that at least two are needed.
    answer("mindestens 2 Dateien", JOptionPane.OK_OPTION);
  }

  @Test
  void quitAsksOnceAndNoDiscardsTheChanges() throws Exception {
    Path csv = sample("ldw.csv");
    String original = Files.readString(csv);

    Process process = GuiTestSupport.startProcess(dir, dir.resolve("home"), Quit.class, csv.toString());

    assertProcessEndsWithExitCodeZero(process, dir);
    // After quitting with No, the file must still hold its original content.
    assertEquals(original, Files.readString(csv));
  }

  @Test
  void quitNoAfterACancelledNewFileEndsWithoutWritingIt() throws Exception {
    Process process = GuiTestSupport.startProcess(dir, dir.resolve("home"), Quit.class, sample("ldw.csv").toString(),
        dir.resolve("neu").toString());

    assertProcessEndsWithExitCodeZero(process, dir);
    // err.txt in the test directory holds the subprocess's error output, which must not mention an
    // exception.
    assertFalse(Files.readString(dir.resolve("err.txt")).contains("Exception"));
    assertFalse(Files.exists(dir.resolve("neu.csv")));
  }

  @Test
  void closeButtonCancelKeepsTheProgramYesSavesAndQuits() throws Exception {
    Path csv = sample("ldw.csv");

    Process process = GuiTestSupport.startProcess(dir, dir.resolve("home"), CloseButton.class, csv.toString());

    assertProcessEndsWithExitCodeZero(process, dir);
    assertTrue(Files.readString(dir.resolve("out.txt")).contains("nach Abbrechen offen"));
    // The second answer, Yes, saved the change before the program ended.
    assertEquals("2", betriebstyp(csv));
    // The properties file under the subprocess's home directory must also have been written on
    // exit.
    assertTrue(Files.readString(dir.resolve("home/.plausi/WinPlausi.properties")).contains("winplausi.eulaaccepted=true"));
  }

  @Test
  void quitCancelKeepsTheProgramYesSavesTheFileOpenedOnTheCommandLine() throws Exception {
    Path csv = sample("ldw.csv");

    // The extra argument "Beenden" makes CloseButton use Alt+F4 instead of the window-closing
    // event.
    Process process = GuiTestSupport.startProcess(dir, dir.resolve("home"), CloseButton.class, csv.toString(), "Beenden");

    assertProcessEndsWithExitCodeZero(process, dir);
    assertTrue(Files.readString(dir.resolve("out.txt")).contains("nach Abbrechen offen"));
    assertEquals("2", betriebstyp(csv));
  }

  /**
   * Unterprozess: Betrieb ändern (mit args[1]: dann Neu args[1] ohne Speichern und Betriebskennung "Abbruch"),
   * Alt+F4, "Nein"; 3 = Programm lief weiter (z.B. wegen einer zweiten Rückfrage).
   */
  static class Quit {
    public static void main(String[] args) throws Exception {
      startAndChange(args[0]);
      if (args.length > 1) {
        menu("Neu");
        answer("Änderungen speichern", JOptionPane.NO_OPTION);
        choose(new File(args[1]));
        click(button(window(JFrame.class, "Betriebskennung"), JButton.class, "Abbruch"));
        idle();
      }
      key(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK);
      answer("Änderungen speichern", JOptionPane.NO_OPTION);
      // Only a second question or a program that keeps running reaches the exit with code 3.
      Thread.sleep(20_000);
      System.exit(3);
    }
  }

  /** Unterprozess: Betrieb ändern, [X] (mit args[1] "Beenden": Alt+F4) mit "Abbrechen", dann mit "Ja"; 3 = Programm lief weiter. */
  static class CloseButton {
    public static void main(String[] args) throws Exception {
      startAndChange(args[0]);
      Runnable close = args.length > 1 ? () -> key(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK)
          : () -> SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
      close.run();
      answer("Änderungen speichern", JOptionPane.CANCEL_OPTION);
      idle();
      // The marker is printed only if both the window and the file are still open after Cancel.
      if (onEdt(frame::isShowing) && session.getCurrentFile() != null) {
        System.out.println("nach Abbrechen offen");
      }
      close.run();
      answer("Änderungen speichern", JOptionPane.YES_OPTION);
      Thread.sleep(20_000);
      System.exit(3);
    }
  }

  private static void startAndChange(String csv) throws Exception {
    // The home directory is taken from user.home of this process, and a file given on the command
    // line opens at start.
    GuiTestSupport.start(Paths.get(System.getProperty("user.home")), true, csv);
    mainWindow = bean("mainWindow", MainWindow.class);
    session = bean(WinPlausiSession.class);
    chooseBetrieb(0);
    waitUntil(() -> shows("100001"), "V00 von 100001");
    frame = mainWindow.getWindow();
    // An unsaved change makes closing or quitting ask whether the changes should be saved.
    edit(mainWindow.getMainTable(), 5, 1, "2");
  }
}
