/*
 * Checks the settings window against one running application, in the order fixed by @Order,
 * because each test builds on the stored state the previous one left. Before the start, auto
 * calculation is appended to the properties file in the temporary home. The tests change
 * checkboxes, the work directory and the fiscal year, then compare the window, the session's
 * Settings and the file read again from disk. The last test closes the open file, so a test placed
 * after it has no Betrieb open.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.answer;
import static de.ixreno.winplausi.GuiTestSupport.button;
import static de.ixreno.winplausi.GuiTestSupport.choose;
import static de.ixreno.winplausi.GuiTestSupport.click;
import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.edit;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.idle;
import static de.ixreno.winplausi.GuiTestSupport.mainCells;
import static de.ixreno.winplausi.GuiTestSupport.menu;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.startAndChooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.model.Settings;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.shell.ShellImpl;
import de.ixreno.winplausi.ui.MainWindow;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Einstellungen: gespeicherte Werte (auto. Berechnung aus ~/.plausi), Ok speichert, Abbruch verwirft, Wirtschaftsjahr.
 */
@TestMethodOrder(OrderAnnotation.class)
class SettingsWindowTest {

  @TempDir
  static Path dir;
  /**
   * Application home; stored() reads the properties file below it.
   */
  static Path home;
  static MainWindow mainWindow;
  static WinPlausiSession session;

  @BeforeAll
  static void startWithStoredAutoCalculation() throws Exception {
    Path csv = copySampleFile(dir);
    home = dir.resolve("home");
    // The properties file must exist here: Files.writeString with APPEND but no CREATE throws
    // NoSuchFileException for a missing file.
    GuiTestSupport.acceptEula(home);
    Files.writeString(home.resolve(".plausi/WinPlausi.properties"), "winplausi.autoCalculate=true\n",
        StandardOpenOption.APPEND);
    mainWindow = startAndChooseBetrieb(home, false, csv, 0, "100001");
    session = mainWindow.getSession();
  }

  @Test
  @Order(1)
  void storedSettingsAreShownAndOkSavesTheChangedOnes() throws Exception {
    JFrame settings = open();
    assertTrue(onEdt(() -> box(settings, "auto. Berechnung").isSelected()), "beim Start gelesen");
    // Each doClick flips its box; the test expects all four to end up true in the saved file.
    for (String text : List.of("Ganzer Katalog", "Fehlerabschaltung", "Nur mit dieser Zelle",
        "Ergebnisse der Plausi in eigenem Fenster")) {
      onEdt(() -> {
        box(settings, text).doClick();
        return null;
      });
    }
    Path workDir = Files.createDirectory(dir.resolve("arbeit"));
    // The only button with an icon opens the directory chooser.
    click(onEdt(() -> find(settings, JButton.class, b -> b.getIcon() != null)));
    choose(workDir.toFile());
    // The plain text field, not the JFormattedTextField, shows the work directory; waiting for it
    // makes sure the choice reached the window before Ok.
    waitUntil(() -> workDir.toString().equals(onEdt(() -> find(settings, JTextField.class, f -> !(f instanceof JFormattedTextField)).getText())),
        "Arbeitsverzeichnis gewählt");

    click(button(settings, JButton.class, "Ok"));

    // The file is read only after the window is gone, once Ok has finished.
    waitUntil(() -> onEdt(() -> !settings.isShowing()), "Fenster geschlossen");
    Properties stored = stored();
    // autoCalculate keeps the true it had at start; the other four were flipped above.
    for (String key : List.of("winplausi.wholecatalogue", "winplausi.disableerrors", "winplausi.autoCalculate",
        "winplausi.autoCalculate.fromCellOnly", "showResultsInWindow")) {
      assertEquals("true", stored.getProperty(key), key);
    }
    assertEquals(workDir.toString(), stored.getProperty("winplausi.workdir"));
    Settings current = session.getSettings();
    assertTrue(current.isWholeCatalogue() && current.isDisableErrors() && current.isFromCellOnly()
        && current.isShowResultsInWindow());
    assertEquals(workDir.toString(), current.getWorkDirectory());
  }

  @Test
  @Order(2)
  void abbruchDiscardsTheChanges() throws Exception {
    JFrame settings = open();
    onEdt(() -> {
      // Unticks auto calculation and then cancels; neither the session nor the file may change.
      box(settings, "auto. Berechnung").doClick();
      return null;
    });

    click(button(settings, JButton.class, "Abbruch"));

    waitUntil(() -> onEdt(() -> !settings.isShowing()), "Fenster geschlossen");
    assertTrue(session.getSettings().isAutoCalculate());
    assertEquals("true", stored().getProperty("winplausi.autoCalculate"));
  }

  @Test
  @Order(3)
  void fiscalYearIsNotChangedWhileTheFileHasUnsavedChanges() {
    // mainCells holds two cells per table row, so the label's index divided by 2 is its row, e.g.
    // index 6 gives row 3.
    int row = mainCells().indexOf("Betriebstyp (1=Haupterwerb, 2=Nebenerwerb)") / 2;
    // This edit leaves unsaved changes, which blocks the fiscal year change below.
    edit(mainWindow.getMainTable(), row, 1, "2");
    JFrame settings = open();
    onEdt(() -> {
      find(settings, JSpinner.class, s -> true).setValue("2024/2025");
      return null;
    });

    click(button(settings, JButton.class, "Ok"));

    // Ok is refused with this message; the settings window stays open and the year keeps its
    // value.
    answer("Bitte speichern Sie die Änderungen", JOptionPane.OK_OPTION);
    idle();
    assertNotNull(session.getCurrentFile());
    assertEquals("2025/2026", session.getSettings().getFiscalYear());
    // Cancels, then saves and waits until no changes are open, so test 4 can change the year
    // without this prompt.
    click(button(settings, JButton.class, "Abbruch"));
    menu("Speichern");
    waitUntil(() -> !session.getCurrentFile().isOpenChanges(), "gespeichert");
  }

  @Test
  @Order(4)
  void fiscalYearListsTheVariablePlansAndChangingItReloadsTheRules() throws Exception {
    JFrame settings = open();
    JSpinner spinner = onEdt(() -> find(settings, JSpinner.class, s -> true));
    assertEquals(List.of("2024/2025", "2025/2026"), ((SpinnerListModel) spinner.getModel()).getList());
    assertEquals("2025/2026", onEdt(spinner::getValue));
    // Counted before the change; afterwards the count must be exactly one lower.
    int rules2026 = rules();
    onEdt(() -> {
      spinner.setValue("2024/2025");
      return null;
    });

    click(button(settings, JButton.class, "Ok"));

    waitUntil(() -> onEdt(() -> !settings.isShowing()), "Fenster geschlossen");
    // Changing the year closes the open file and reloads the rules.
    assertNull(session.getCurrentFile(), "Datei geschlossen");
    assertEquals("2024/2025", session.getSettings().getFiscalYear());
    assertEquals(rules2026 - 1, rules(), "rules/2025/ldw.c hat eine Regel weniger");
    assertEquals("2024/2025", stored().getProperty("winplausi.fiscalyear"));
    // A new settings window must show the year that was saved.
    JFrame again = open();
    assertEquals("2024/2025", onEdt(() -> find(again, JSpinner.class, s -> true).getValue()));
    click(button(again, JButton.class, "Abbruch"));
  }

  private static JFrame open() {
    menu("Einstellungen");
    return window(JFrame.class, "Einstellungen");
  }

  private static JCheckBox box(JFrame settings, String text) {
    return find(settings, JCheckBox.class, b -> text.equals(b.getText()));
  }

  private static Properties stored() throws Exception {
    Properties properties = new Properties();
    // Reads the file fresh from disk on each call, so the result shows what was actually written.
    try (Reader reader = Files.newBufferedReader(home.resolve(".plausi/WinPlausi.properties"))) {
      properties.load(reader);
    }
    return properties;
  }

  /** Anzahl der geladenen Regeln des Regelwerks. */
  private static int rules() throws Exception {
    // Reads the private field requests of ShellImpl by reflection; renaming that field makes this
    // fail with NoSuchFieldException.
    Field requests = ShellImpl.class.getDeclaredField("requests");
    requests.setAccessible(true);
    return ((List<?>) requests.get(mainWindow.getShell())).size();
  }
}
