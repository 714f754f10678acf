/*
 * Covers the first start with no prior acceptance. In the same JVM, the pane showing the version
 * and the EULA must appear; Akzeptieren must store acceptance and version and open the file that
 * was passed. Declining ends the program, so that path runs in a child process started from
 * Decline, and only the exit code and the properties file are checked.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.cells;
import static de.ixreno.winplausi.GuiTestSupport.click;
import static de.ixreno.winplausi.GuiTestSupport.component;
import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.currentVersion;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.ui.MainWindow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Erster Start: Splash, EULA; Akzeptieren speichert und öffnet die übergebene Datei, Ablehnen beendet.
 */
class GuiStartTest {

  @TempDir
  Path dir;

  @Test
  void firstStartShowsSplashAndEulaAndAcceptOpensTheFileGiven() throws Exception {
    Path csv = copySampleFile(dir);
    Path properties = dir.resolve("home/.plausi/WinPlausi.properties");

    GuiTestSupport.start(dir.resolve("home"), false, csv.toString());

    String version = currentVersion();
    // Waits for a visible pane whose text contains the version read from about_ldw.html.
    component(JEditorPane.class, p -> p.getText().contains(version));
    JButton accept = component(JButton.class, b -> "Akzeptieren".equals(b.getText()));
    // The properties file already exists before the click but must not yet record acceptance.
    assertFalse(Files.readString(properties).contains("winplausi.eulaaccepted=true"));
    click(accept);
    // "Betrieb wählen" appears only after acceptance, so the properties are read once it shows.
    JFrame selection = window(JFrame.class, "Betrieb wählen");
    String saved = Files.readString(properties);
    assertTrue(saved.contains("winplausi.eulaaccepted=true"), saved);
    assertTrue(saved.contains("winplausi.version=" + version), saved);
    assertTrue(GuiTestSupport.bean("mainWindow", MainWindow.class).getWindow().isShowing());
    JTable table = onEdt(() -> find(selection, JTable.class, t -> true));
    // 300001 comes from the copied ldw.csv, proving the file argument was loaded.
    assertTrue(cells(table).contains("300001"));
  }

  @Test
  void declineEndsTheProgram() throws Exception {
    // The child runs in dir with its own home; its output goes to dir/out.txt and dir/err.txt.
    Process process = GuiTestSupport.startProcess(dir, dir.resolve("home"), Decline.class);

    // Decline exits with 3 after 20 s if the program is still running, so exit 0 within 90 s means
    // declining ended it; err.txt explains a failure.
    assertTrue(process.waitFor(90, TimeUnit.SECONDS));
    assertEquals(0, process.exitValue(), Files.readString(dir.resolve("err.txt")));
    assertFalse(Files.readString(dir.resolve("home/.plausi/WinPlausi.properties")).contains("eulaaccepted=true"));
  }

  /** Startet WinPlausi im Unterprozess und klickt in der EULA auf Ablehnen; 3 = Programm lief weiter. */
  static class Decline {
    public static void main(String[] args) throws Exception {
      // user.home is the -Duser.home given by startProcess; no file argument is passed.
      GuiTestSupport.start(Paths.get(System.getProperty("user.home")), false);
      click(component(JButton.class, b -> "Ablehnen".equals(b.getText())));
      // Gives the program 20 s to end on its own after declining; reaching exit(3) marks that it
      // kept running.
      Thread.sleep(20_000);
      System.exit(3);
    }
  }
}
