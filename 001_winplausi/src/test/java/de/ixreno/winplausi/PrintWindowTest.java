/*
 * Drives the print window of the running application on the sample file, which is extended by a
 * second Betrieb, and checks the form list, the preview pages, the error page and real printing.
 * The @BeforeAll step writes the data and an error list, starts the GUI once and leaves
 * printWindow open for the first Betrieb. All tests share that window and that session. Tests that
 * change the ticked boxes or the selected Betrieb put them back before they end, since the order
 * of these tests is not declared.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.all;
import static de.ixreno.winplausi.GuiTestSupport.answer;
import static de.ixreno.winplausi.GuiTestSupport.bean;
import static de.ixreno.winplausi.GuiTestSupport.button;
import static de.ixreno.winplausi.GuiTestSupport.chooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.click;
import static de.ixreno.winplausi.GuiTestSupport.confirmPrintDialog;
import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.menu;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.pdfs;
import static de.ixreno.winplausi.GuiTestSupport.printedPages;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.model.WinPlausiSession;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Datei → Drucken mit dem Beispiel (Betrieb 100001; angehängt Betrieb 7/4711): Formularliste, Voransicht, Druck über
 * die CUPS-PDF-Warteschlange, Druck ohne Formular.
 */
class PrintWindowTest {

  @TempDir
  static Path dir;

  /**
   * Reassigned by chooseBetriebAndDrucken, so after a Betrieb switch a test must read this field
   * again rather than keep an older frame.
   */
  static JFrame printWindow;

  @BeforeAll
  static void openSampleAndChooseDrucken() throws Exception {
    Path csv = copySampleFile(dir);
    // Appends a second Betrieb to the copied sample; the leading-zeros test later shows it as
    // Buchstelle 7, Betriebsnummer 4711.
    Files.writeString(csv, "1;7\n2;4711\n3;9\n20;11\n24;30062026\n", StandardOpenOption.APPEND);
    // Fehlerliste einer Dateipruefung mit beiden Betrieben, wie PlausibilityService sie schreibt
    Files.writeString(dir.resolve("ldw.html"), "<html><body><font size='4pt' face='Monospace'>"
        + "<span style='color:#FF0000'><b>BETRIEB&nbsp;101&nbsp;100001&nbsp;9</b></span><br />ABFRAGE&nbsp;1.1<br />"
        + "<span style='color:#FF0000'><b>BETRIEB&nbsp;7&nbsp;4711&nbsp;9</b></span><br />ABFRAGE&nbsp;2.2<br />"
        + "</font></body></html>");
    GuiTestSupport.start(dir.resolve("home"), true, csv.toString());
    // Row 0 of the Betrieb list is 100001, the Betrieb every test starts from.
    chooseBetriebAndDrucken(0, 100001);
  }

  /** Wählt die Zeile im Fenster "Betrieb wählen", wartet auf den Betrieb und öffnet Datei → Drucken. */
  static void chooseBetriebAndDrucken(int row, int betriebsnummer) {
    chooseBetrieb(row);
    // Polls until the session holds a Betrieb with the wanted number; the null check comes first
    // because right after the choice no Betrieb may be selected yet.
    waitUntil(() -> onEdt(() -> bean(WinPlausiSession.class).getSelectedBetrieb() != null
        && bean(WinPlausiSession.class).getSelectedBetrieb().getBetriebsnummer() == betriebsnummer), "Betrieb gewählt");
    menu("Drucken");
    printWindow = window(JFrame.class, "Drucken");
  }

  /** Schliesst das Fenster Drucken und wählt über Datei → Betrieb wählen einen anderen Betrieb. */
  static void closeAndChooseBetrieb(int row, int betriebsnummer) {
    onEdt(() -> {
      // Sends WINDOW_CLOSING so the frame's own close handling runs, as when the user closes it.
      printWindow.dispatchEvent(new WindowEvent(printWindow, WindowEvent.WINDOW_CLOSING));
      return null;
    });
    // The Betrieb dialog is opened only once the print window is gone; chooseBetriebAndDrucken
    // then opens Drucken again and replaces printWindow.
    menu("Betrieb wählen");
    chooseBetriebAndDrucken(row, betriebsnummer);
  }

  /** Alle, Voransicht: die Voransicht, sobald ihre erste Seite steht. */
  static JFrame previewOfAllForms() {
    click(button(printWindow, JButton.class, "Alle"));
    click(button(printWindow, JButton.class, "Voransicht"));

    JFrame preview = window(JFrame.class, "Voransicht");
    // A JTable in the preview marks the first rendered page; until it exists find yields null and
    // waitUntil keeps polling.
    waitUntil(() -> onEdt(() -> find(preview, JTable.class, t -> true)) != null, "erste Seite");
    return preview;
  }

  @Test
  void listsFormsOfOpenBetrieb() {
    List<String> boxes = all(printWindow, JCheckBox.class).stream().map(JCheckBox::getText).toList();

    // Six forms of the Betrieb plus "Fehler drucken"; V25 and V99 are marked empty, which leaves
    // four printable forms.
    assertEquals(List.of("V00 - Betriebskennung", "V10 - Flächen", "V21 - Rinder",
        "V25 - Schweine ist leer / wird nicht gedruckt", "V40 - Gewinn",
        "V99 - Fehlerabschaltung ist leer / wird nicht gedruckt", "Fehler drucken"), boxes);
  }

  @Test
  void previewShowsPagesWithCellColours() {
    JFrame preview = previewOfAllForms();
    // Reads every value in one onEdt call, so all come from the same state of the preview.
    List<Object> page = onEdt(() -> {
      JTable table = find(preview, JTable.class, t -> true);
      // The label is cut from the first " - " followed by a digit to its end, so only its fixed
      // head is compared.
      return List.of(find(preview, JComboBox.class, c -> true).getItemCount(), table.getValueAt(0, 1),
          table.prepareRenderer(table.getCellRenderer(1, 2), 1, 2).getBackground(),
          table.prepareRenderer(table.getCellRenderer(4, 2), 4, 2).getBackground(),
          find(preview, JLabel.class, l -> l.getText().startsWith("Bst: ")).getText().replaceAll(" - \\d.*", ""));
    });
    // One combo entry per page: four pages for V00, V10, V21 and V40, matching "Seite 1 von 4".
    assertEquals(List.of(4, "V00 - Betriebskennung", Color.LIGHT_GRAY, new Color(153, 255, 255),
        "Bst: 101 Bnr: 100001 Land: 9  Formular V00 - Betriebskennung - Seite 1 von 4"), page);
    // eine gezeigte Zelle zu zeichnen, fordert kein neues Zeichnen an
    assertTrue(onEdt(() -> {
      JTable table = find(preview, JTable.class, t -> true);
      // With the table marked clean first, any dirty region found afterwards was added by
      // prepareRenderer itself; a renderer that repainted would make each paint schedule another
      // one.
      RepaintManager.currentManager(table).markCompletelyClean(table);
      table.prepareRenderer(table.getCellRenderer(1, 2), 1, 2);
      return RepaintManager.currentManager(table).getDirtyRegion(table).isEmpty();
    }));
    // Closes the preview so the next test finds only its own Voransicht window.
    click(button(preview, JButton.class, "Schliessen"));
  }

  @Test
  void previewShowsBuchstelleAndBetriebsnummerWithLeadingZeros() {
    // Row 3 of the Betrieb list is the appended Betrieb 4711.
    closeAndChooseBetrieb(3, 4711);
    JFrame preview = previewOfAllForms();
    List<Object> kennung = onEdt(() -> {
      JTable table = find(preview, JTable.class, t -> true);
      // Rows 1 and 2 of column 2 on V00 show Buchstelle and Betriebsnummer padded to three and six
      // digits: 7 gives "007", 4711 gives "004711".
      return List.of(((JLabel) table.prepareRenderer(table.getCellRenderer(1, 2), 1, 2)).getText(),
          ((JLabel) table.prepareRenderer(table.getCellRenderer(2, 2), 2, 2)).getText());
    });
    click(button(preview, JButton.class, "Schliessen"));
    // Switches back to 100001 before asserting, so even a failed assertion leaves the shared
    // window on the first Betrieb.
    closeAndChooseBetrieb(0, 100001);
    assertEquals(List.of("007", "004711"), kennung);
  }

  @Test
  void previewShowsTheErrorsOfTheOpenBetriebOnly() {
    // Keine clears every form, so the preview holds only the error page.
    click(button(printWindow, JButton.class, "Keine"));
    click(button(printWindow, JCheckBox.class, "Fehler drucken"));
    click(button(printWindow, JButton.class, "Voransicht"));

    JFrame preview = window(JFrame.class, "Voransicht");
    // The error page is shown in a JEditorPane, not in a JTable.
    waitUntil(() -> onEdt(() -> find(preview, JEditorPane.class, p -> true)) != null, "Fehlerseite");
    String text = onEdt(() -> find(preview, JEditorPane.class, p -> true).getText());
    click(button(preview, JButton.class, "Schliessen"));
    // Unticks "Fehler drucken" again; printsSelectedFormsThroughCupsToPdf counts exactly four
    // pages and would see an extra one otherwise.
    click(button(printWindow, JCheckBox.class, "Fehler drucken"));
    // In ldw.html ABFRAGE 1.1 sits under BETRIEB 101 100001 and 2.2 under Betrieb 7 4711; only the
    // block of the open Betrieb may appear.
    assertTrue(text.contains("1.1") && !text.contains("2.2"), text);
  }

  @Test
  void printsSelectedFormsThroughCupsToPdf() {
    // Snapshot of the PDFs already present, so only files produced by this print are counted.
    Set<Path> before = pdfs();
    click(button(printWindow, JButton.class, "Alle"));
    click(button(printWindow, JButton.class, "Hochformat drucken"));
    confirmPrintDialog();

    // Four pages, one per non-empty form, the same count as the preview.
    assertEquals(4, printedPages(before));
  }

  @Test
  void printWithoutFormSaysSo() {
    // With Keine no form is ticked, so printing ends in a message instead of a job; answer waits
    // for that text and clicks OK.
    click(button(printWindow, JButton.class, "Keine"));
    click(button(printWindow, JButton.class, "Hochformat drucken"));

    answer("Es ist kein Formular für den Druck im Hochformat ausgewählt.", JOptionPane.OK_OPTION);
  }
}
