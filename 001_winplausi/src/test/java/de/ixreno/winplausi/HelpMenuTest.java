/*
 * Tests the Help menu. The About test runs in the JUnit JVM. The PDF test starts the nested Help
 * class as a separate process, so that the desktop's PDF opener can be replaced through the XDG
 * variables. The stub opener writes the opened path to opened.txt. The subprocess polls that file
 * to wait between its two openings, and the outer test compares its content with the copied
 * Hilfe.pdf. The subprocess resolves opened.txt against its working directory, so it only sees the
 * stub's output if that directory is dir.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.assertProcessEndsWithExitCodeZero;
import static de.ixreno.winplausi.GuiTestSupport.bean;
import static de.ixreno.winplausi.GuiTestSupport.button;
import static de.ixreno.winplausi.GuiTestSupport.chooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.click;
import static de.ixreno.winplausi.GuiTestSupport.component;
import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.currentVersion;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.ui.MainWindow;

import java.awt.Desktop;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Menü Hilfe: Inhalt und der Hilfe-Knopf in "Betriebe bearbeiten" öffnen Hilfe.pdf (Arbeitsverzeichnis) mit dem
 * Standardprogramm des Desktops; "Über Plausi" zeigt das About-Fenster.
 */
class HelpMenuTest {

  /**
   * A new directory for each test. It holds the home directory and, in the PDF test, Hilfe.pdf,
   * the sample CSV, the XDG tree and opened.txt.
   */
  @TempDir
  Path dir;

  @Test
  void aboutShowsTheVersionAndClosingEnablesTheMainWindow() throws Exception {
    GuiTestSupport.start(dir.resolve("home"), true);
    JFileChooser chooser = component(JFileChooser.class, c -> true);
    // Cancelling through invokeLater runs the call on the EDT without blocking the test thread
    // that goes on to use the main window.
    SwingUtilities.invokeLater(chooser::cancelSelection);
    JFrame frame = bean("mainWindow", MainWindow.class).getWindow();

    click(button(frame, JMenuItem.class, "Über Plausi"));

    JFrame about = window(JFrame.class, "Über WinPlausi");
    String version = currentVersion();
    // The check is polled on the EDT instead of being read once, so it does not depend on when the
    // pane receives its text.
    waitUntil(() -> onEdt(() -> find(about, JEditorPane.class, p -> p.getText().contains(version)) != null),
        "Version im About-Fenster");
    // While About is open the main frame is disabled.
    assertFalse(onEdt(frame::isEnabled));
    // A WINDOW_CLOSING event takes the same path as the window's close box, so the window's own
    // close handling has to re-enable the frame.
    SwingUtilities.invokeLater(() -> about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING)));
    waitUntil(() -> onEdt(() -> frame.isEnabled() && !about.isShowing()), "About zu, Hauptfenster frei");
  }

  @Test
  void contentsAndTheHelpButtonOpenHilfePdfWithTheDesktopViewer() throws Exception {
    // Without a desktop that supports OPEN, the test fails here instead of timing out in the
    // subprocess.
    assertTrue(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN));
    Path pdf = Files.copy(Paths.get("../Hilfe.pdf"), dir.resolve("Hilfe.pdf"));
    Path csv = copySampleFile(dir);
    // Ein PDF-Programm, das nur den Dateinamen nach opened.txt schreibt (XDG-Zuordnung application/pdf)
    Path xdg = Files.createDirectories(dir.resolve("xdg/data/applications"));
    // sh receives the file as $1 and printf writes it with no newline, so opened.txt holds exactly
    // the path that is compared at the end.
    Files.writeString(xdg.resolve("testpdf.desktop"), "[Desktop Entry]\nType=Application\nName=TestPdf\n"
        + "Exec=sh -c 'printf %s \"$1\" > " + dir.resolve("opened.txt") + "' sh %f\nMimeType=application/pdf;\n");
    Files.createDirectories(dir.resolve("xdg/config"));
    // mimeapps.list makes the stub the default handler for application/pdf.
    Files.writeString(dir.resolve("xdg/config/mimeapps.list"), "[Default Applications]\napplication/pdf=testpdf.desktop\n");

    // The XDG variables have to be in the environment of a fresh JVM for its desktop integration
    // to use them. csv.toString() is the argument that Help.main reads as args[0].
    Process process = GuiTestSupport.startProcess(dir, dir.resolve("home"), Map.of("XDG_DATA_HOME",
        dir.resolve("xdg/data").toString(), "XDG_CONFIG_HOME", dir.resolve("xdg/config").toString()), Help.class,
        csv.toString());

    assertProcessEndsWithExitCodeZero(process, dir);
    // The subprocess deleted the file after the first opening, so this content comes from the
    // Hilfe button. Both openings name the same Hilfe.pdf.
    assertEquals(pdf.toString(), Files.readString(dir.resolve("opened.txt")));
  }

  /** Unterprozess: Hilfe → Inhalt, dann "Hilfe" in "Betriebe bearbeiten"; wartet jeweils auf das PDF-Programm. */
  static class Help {
    public static void main(String[] args) throws Exception {
      GuiTestSupport.start(Paths.get(System.getProperty("user.home")), true, args[0]);
      chooseBetrieb(0);
      MainWindow mainWindow = bean("mainWindow", MainWindow.class);
      // The subprocess waits until the session has a selected Betrieb before it uses the menus.
      waitUntil(() -> mainWindow.getSession().getSelectedBetrieb() != null, "Betrieb");
      JFrame frame = mainWindow.getWindow();
      Path opened = Paths.get("opened.txt");

      click(button(frame, JMenuItem.class, "Inhalt"));
      // length() is 0 while the file does not exist, so this waits until the stub has written the
      // path.
      waitUntil(() -> opened.toFile().length() > 0, "Hilfe.pdf über Inhalt");
      // Deleting the file lets the next wait notice the second opening instead of seeing the first
      // one again.
      Files.delete(opened);
      click(button(frame, JMenuItem.class, "Betriebe bearbeiten"));
      click(button(window(JFrame.class, "Betriebe bearbeiten"), JButton.class, "Hilfe"));
      waitUntil(() -> opened.toFile().length() > 0, "Hilfe.pdf über den Hilfe-Knopf");
      // exit(0) ends the JVM despite the open Swing windows, and the outer test checks for this
      // exit code.
      System.exit(0);
    }
  }
}
