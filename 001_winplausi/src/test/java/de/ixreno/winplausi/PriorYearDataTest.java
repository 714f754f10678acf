/*
 * Runs "Vorjahresdaten" end to end. A work directory is first chosen in the settings, then the
 * question is confirmed. Afterwards the test reads the rewritten CSV and the session, checking the
 * moved and cleared columns in the first Betrieb, a second Betrieb, the session's file path and a
 * value computed after reopening.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.button;
import static de.ixreno.winplausi.GuiTestSupport.choose;
import static de.ixreno.winplausi.GuiTestSupport.click;
import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.idle;
import static de.ixreno.winplausi.GuiTestSupport.menu;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.startAndChooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.ui.MainWindow;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Vorjahresdaten" auf der Beispieldatei, nachdem in den Einstellungen ein Arbeitsverzeichnis gewählt wurde.
 */
class PriorYearDataTest {

  @TempDir
  Path dir;

  @Test
  void currentYearMovesToPriorYearInEveryBetriebAndTheSavedFileIsReopened() throws Exception {
    Path csv = copySampleFile(dir);
    MainWindow mainWindow = startAndChooseBetrieb(dir.resolve("home"), true, csv, 0, "100001");
    WinPlausiSession session = mainWindow.getSession();
    menu("Einstellungen");
    JFrame settings = window(JFrame.class, "Einstellungen");
    // The only button with an icon in the settings window opens the directory chooser.
    click(onEdt(() -> find(settings, JButton.class, b -> b.getIcon() != null)));
    choose(dir.toFile());
    idle();
    click(button(settings, JButton.class, "Abbruch"));

    menu("Vorjahresdaten");
    JDialog question = window(JDialog.class, "Vorjahresdaten");
    JOptionPane pane = onEdt(() -> find(question, JOptionPane.class, p -> true));
    // Setting the pane's value closes its dialog as if Yes were clicked; it is posted with
    // invokeLater because Swing components are changed on the event dispatch thread.
    SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.YES_OPTION));

    // Polls until the main window reports the transfer; idle then lets pending GUI work finish
    // before the file is read.
    waitUntil(() -> onEdt(mainWindow::isVorjahresdatenUebernommen), "Vorjahresdaten übernommen");
    idle();
    List<String> lines = Files.readAllLines(csv);
    // Checks search from the header line of Betrieb 100001 to the end of the file; if that header
    // is missing, indexOf returns -1 and subList throws.
    List<String> first = lines.subList(lines.indexOf("0002;100001;"), lines.size());
    assertTrue(first.contains("1001;;45,5;;"), "V10: Geschäftsjahr ins Vorjahr, davon gelöscht");
    assertTrue(first.contains("2101;;;;;56;"), "V21: Spalte 5 nach 6");
    assertTrue(first.contains("4001;;"), "V40 gelöscht");
    // Same check from the header of Betrieb 300001 on: the transfer must reach every Betrieb, not
    // only the selected one.
    assertTrue(lines.subList(lines.indexOf("0002;300001;"), lines.size()).contains("1001;;100;;"), "jeder Betrieb");
    // The session must point at the same path again, which shows the saved file was reopened.
    assertEquals(csv.toString(), onEdt(() -> session.getCurrentFile().getCompletePath()));
    Betrieb betrieb = onEdt(session::getSelectedBetrieb);
    assertEquals(100001, betrieb.getBetriebsnummer());
    // compareTo ignores scale, so 67 also matches 67.0; the field holds this value only if the
    // formulas ran on the reopened data.
    assertEquals(0, new BigDecimal("67").compareTo(betrieb.getBetriebsdatenManager().getField("1099s03")), "berechnet");
  }
}
