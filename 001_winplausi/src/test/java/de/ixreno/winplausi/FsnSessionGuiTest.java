/*
 * Drives one whole FSN session from first start: accept the EULA, cancel Betrieb selection twice,
 * and expect "Betrieb prüfen" without a Betrieb to report an error. It then picks the second
 * Betrieb, runs the check and waits for the computed Plausi-Kennzeichen. Next it opens "Betriebe
 * bearbeiten", declining to save, and checks that the Betriebskennung dialog offers Waldbesitzart
 * and no Buchstelle. Finally it confirms that the acceptance was stored in FsnPlausi.properties
 * under the temporary home.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.answer;
import static de.ixreno.winplausi.GuiTestSupport.bean;
import static de.ixreno.winplausi.GuiTestSupport.button;
import static de.ixreno.winplausi.GuiTestSupport.click;
import static de.ixreno.winplausi.GuiTestSupport.component;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.model.WinPlausiSession;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Oberfläche als FSN-Session (-Dwinplausi.session=FSN): Waldbesitzart statt Buchstelle, Prüfung mit fsn.c.
 */
class FsnSessionGuiTest {

  /**
   * Not static: each test method gets a fresh directory and thus a fresh home.
   */
  @TempDir
  Path dir;

  /**
   * Both the selection and the edit list are recognised by having exactly two rows. The search is
   * repeated after waiting, because waitUntil only reports whether a table exists.
   */
  private static JTable table(JFrame frame) {
    waitUntil(() -> onEdt(() -> find(frame, JTable.class, t -> t.getRowCount() == 2)) != null, "Betriebsliste");
    return onEdt(() -> find(frame, JTable.class, t -> t.getRowCount() == 2));
  }

  @Test
  void showsWaldbesitzartAndChecksBetriebWithFsnRules() throws Exception {
    System.setProperty("winplausi.session", "FSN");
    Path csv = Files.copy(Paths.get("../beispiel/fsn.csv"), dir.resolve("fsn.csv"));
    GuiTestSupport.start(dir.resolve("home"), false, csv.toString());
    click(component(JButton.class, b -> "Akzeptieren".equals(b.getText())));
    // Betrieb wählen, Abbruch: ohne gewählten Betrieb meldet Betrieb prüfen den Fehler, statt nichts zu tun
    JFrame main = window(JFrame.class, "FsnPlausi");
    click(button(window(JFrame.class, "Betrieb wählen"), JButton.class, "Abbruch"));
    click(button(main, JMenuItem.class, "Betrieb wählen"));
    click(button(window(JFrame.class, "Betrieb wählen"), JButton.class, "Abbruch"));
    click(button(main, JMenuItem.class, "Betrieb prüfen"));
    // The error dialog is answered with OK, and the test waits for the main window to be enabled
    // again before using its menu.
    answer("Beim Prüfen des Betriebs ist ein Fehler aufgetreten", JOptionPane.OK_OPTION);
    waitUntil(() -> onEdt(() -> main.isEnabled()), "Hauptfenster frei");
    click(button(main, JMenuItem.class, "Betrieb wählen"));

    JFrame selection = window(JFrame.class, "Betrieb wählen");
    JTable betriebe = table(selection);
    assertEquals("Wald", betriebe.getColumnName(0));
    // Row 1 holds Waldbesitzart 001; this is the Betrieb the check below runs on.
    assertEquals("001", betriebe.getValueAt(1, 0));
    onEdt(() -> {
      betriebe.changeSelection(1, 0, false, false);
      return null;
    });
    click(button(selection, JButton.class, "Ok"));
    WinPlausiSession session = bean(WinPlausiSession.class);
    waitUntil(() -> session.getSelectedBetrieb() != null, "gewählter Betrieb");
    click(button(main, JMenuItem.class, "Betrieb prüfen"));
    // BigDecimal.equals also compares scale, so only a value equal to 4 with scale 0 ends the
    // wait; 4.0 would not.
    waitUntil(() -> new BigDecimal(4).equals(session.getSelectedBetrieb().getBetriebsdatenManager().getField("0029s02")),
        "Plausi-Kennzeichen 4 (Regel 2000.001)");
    // The check is considered finished once it has left unsaved changes and the main window
    // accepts input again.
    waitUntil(() -> session.getCurrentFile().isOpenChanges() && onEdt(() -> main.isEnabled()), "Prüfung beendet");

    click(button(main, JMenuItem.class, "Betriebe bearbeiten"));
    // Takes the first visible option pane, expected to be the save question caused by the open
    // changes; NO_OPTION continues without saving.
    JOptionPane save = component(JOptionPane.class, p -> true);
    onEdt(() -> {
      save.setValue(JOptionPane.NO_OPTION);
      return null;
    });
    JFrame edit = window(JFrame.class, "Betriebe bearbeiten");
    JTable bearbeiten = table(edit);
    assertEquals("Wald", bearbeiten.getColumnName(0));
    onEdt(() -> {
      bearbeiten.changeSelection(0, 0, false, false);
      return null;
    });
    // The Wald code of row 0 is kept to compare with what the dialog preselects.
    String wald = (String) bearbeiten.getValueAt(0, 0);
    click(button(edit, JButton.class, "Ändern"));
    JFrame kennung = window(JFrame.class, "Betriebskennung");
    // The Waldbesitzart box is the one with the placeholder first and entries like "001 - " after
    // it.
    JComboBox<?> waldArt = onEdt(() -> find(kennung, JComboBox.class, c -> "Bitte auswählen".equals(c.getItemAt(0))
        && String.valueOf(c.getItemAt(1)).startsWith("001 - ")));
    // For example, a stored 001 has to appear as "001 - " followed by its name.
    assertTrue(String.valueOf(waldArt.getSelectedItem()).startsWith(wald + " - "), String.valueOf(waldArt.getSelectedItem()));
    assertEquals("Waldbesitzart", onEdt(() -> find(kennung, JLabel.class, l -> l.getText().startsWith("Wald"))).getText());
    assertNull(onEdt(() -> find(kennung, JLabel.class, l -> "Buchstelle".equals(l.getText()))));
    // The FSN session keeps its settings in FsnPlausi.properties rather than WinPlausi.properties.
    assertTrue(Files.readString(dir.resolve("home/.plausi/FsnPlausi.properties")).contains("winplausi.eulaaccepted=true"));
  }
}
