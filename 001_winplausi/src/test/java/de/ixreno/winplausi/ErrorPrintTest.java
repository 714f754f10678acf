/*
 * Starts the program without a file, cancels the startup file chooser, runs "Datei prüfen" on the
 * sample file and prints its error messages with a page break for each Betrieb. The set of PDF
 * files taken before printing lets printedPages count only the pages of the new output, which must
 * be three, one for each Betrieb in the sample. Afterwards the main window must be enabled again.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.bean;
import static de.ixreno.winplausi.GuiTestSupport.button;
import static de.ixreno.winplausi.GuiTestSupport.choose;
import static de.ixreno.winplausi.GuiTestSupport.click;
import static de.ixreno.winplausi.GuiTestSupport.component;
import static de.ixreno.winplausi.GuiTestSupport.confirmPrintDialog;
import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.idle;
import static de.ixreno.winplausi.GuiTestSupport.menu;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.pdfs;
import static de.ixreno.winplausi.GuiTestSupport.printedPages;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ixreno.winplausi.ui.MainWindow;

import java.nio.file.Path;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plausi → Datei prüfen bietet den Druck der Fehlermeldungen an: mit Seitenumbruch je Betrieb drei Seiten.
 */
class ErrorPrintTest {

  @TempDir
  static Path dir;

  @Test
  void fileCheckPrintsErrorPagesOneBetriebPerPage() throws Exception {
    Path csv = copySampleFile(dir);
    GuiTestSupport.start(dir.resolve("home"), true);
    // The chooser that appears at startup is cancelled on the event thread so that the menu can be
    // used.
    SwingUtilities.invokeLater(component(JFileChooser.class, c -> true)::cancelSelection);
    idle();
    menu("Datei prüfen");
    choose(csv.toFile());

    JFrame window = window(JFrame.class, "Fehler drucken");
    // Snapshot taken before printing; only files added after it are counted.
    Set<Path> before = pdfs();
    click(button(window, JCheckBox.class, "Seitenumbruch für den nächsten Betrieb"));
    click(button(window, JButton.class, "Drucken"));
    confirmPrintDialog();

    assertEquals(3, printedPages(before));
    // The window is looked up through the bean named "mainWindow", as no other reference is held
    // in this class.
    waitUntil(() -> onEdt(() -> bean("mainWindow", MainWindow.class).getWindow().isEnabled()), "Hauptfenster frei");
  }
}
