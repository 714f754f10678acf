/*
 * Runs the program as an FSN session on an edited copy of the sample fsn.csv. The "Betriebe
 * bearbeiten" window is opened once and shared by three tests that change, add and delete Betriebe
 * and then read the file back. The change and delete tests work on different Betriebe, 500002 and
 * 500003. The add test takes its own snapshot of the file, so it does not depend on which test has
 * already written. Each dialog that a test opens is closed again, so that a later search for
 * "Betriebskennung" finds only a fresh window.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.all;
import static de.ixreno.winplausi.GuiTestSupport.answer;
import static de.ixreno.winplausi.GuiTestSupport.bean;
import static de.ixreno.winplausi.GuiTestSupport.button;
import static de.ixreno.winplausi.GuiTestSupport.cells;
import static de.ixreno.winplausi.GuiTestSupport.chooseBetrieb;
import static de.ixreno.winplausi.GuiTestSupport.click;
import static de.ixreno.winplausi.GuiTestSupport.component;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.idle;
import static de.ixreno.winplausi.GuiTestSupport.menu;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.waitUntil;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.model.WinPlausiSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Betriebe bearbeiten" als FSN-Session auf fsn.csv (Betrieb 500002 in Land 1) und 002/500003: Ändern, Neu, Löschen.
 */
class FsnBetriebEditWindowTest {

  @TempDir
  static Path dir;

  static Path csv;
  static JFrame edit;

  @BeforeAll
  static void openEditWindow() throws Exception {
    // The property has to be in place before start runs WinPlausi.main on its thread.
    System.setProperty("winplausi.session", "FSN");
    csv = Files.writeString(dir.resolve("fsn.csv"),
        Files.readString(Paths.get("../beispiel/fsn.csv")).replace("\n3;8\n", "\n3;1\n") + "1;002\n2;500003\n3;5\n");
    // The EULA is not pre-accepted here, so the next line clicks Akzeptieren.
    GuiTestSupport.start(dir.resolve("home"), false, csv.toString());
    click(component(JButton.class, b -> "Akzeptieren".equals(b.getText())));
    // chooseBetrieb clicks Ok through invokeLater, so the selected Betrieb has to be awaited
    // before the menu is used.
    chooseBetrieb(0);
    waitUntil(() -> bean(WinPlausiSession.class).getSelectedBetrieb() != null, "gewählter Betrieb");
    menu("Betriebe bearbeiten");
    edit = window(JFrame.class, "Betriebe bearbeiten");
  }

  @Test
  void changeShowsTheLandOfTheBetriebAndWritesTheNewWaldbesitzart() throws Exception {
    BetriebEditWindowTest.select(edit, "500002");
    click(button(edit, JButton.class, "Ändern"));
    JFrame kennung = window(JFrame.class, "Betriebskennung");
    @SuppressWarnings("rawtypes")
    List<JComboBox> combos = all(kennung, JComboBox.class);
    // all() lists combo boxes in component order: index 0 is the Waldbesitzart and index 1 is the
    // Land, which shows the 3;1 written in setup.
    assertEquals("1 - Schleswig-Holstein", onEdt(combos.get(1)::getSelectedItem));
    onEdt(() -> {
      // Index 2 skips the leading placeholder and picks the second real entry, which the file then
      // holds as 2 (e.g. "1;002").
      combos.get(0).setSelectedIndex(2);
      return null;
    });
    click(button(kennung, JButton.class, "Ok"));
    // Ok is handled asynchronously, so the file is read only after the dialog has closed.
    waitUntil(() -> !onEdt(kennung::isShowing), "Betriebskennung geschlossen");
    // (?m) anchors ^ and $ at each line, 0* allows zero padding and ;? allows a trailing
    // separator. The pattern matches the three consecutive lines Waldbesitzart 2, Betriebsnummer
    // 500002, Land 1. The file content is the failure message.
    assertTrue(Pattern.compile("(?m)^0*1;0*2;?\n0*2;500002;?\n0*3;1;?$").matcher(Files.readString(csv)).find(),
        Files.readString(csv));
  }

  @Test
  void newRefusesAMissingBetriebsnummerOrLandAndAnExistingKey() throws Exception {
    // The snapshot lets the final assertion prove that none of the three refused attempts wrote
    // anything.
    String before = Files.readString(csv);
    click(button(edit, JButton.class, "Neu"));
    JFrame kennung = window(JFrame.class, "Betriebskennung");
    // find returns the first match depth-first, which is the Betriebsnummer field.
    JTextField nummer = onEdt(() -> find(kennung, JTextField.class, f -> true));
    @SuppressWarnings("rawtypes")
    List<JComboBox> combos = all(kennung, JComboBox.class);
    // The text area carries the error message; being visible is how a refusal shows.
    JTextArea fehler = onEdt(() -> find(kennung, JTextArea.class, t -> true));
    onEdt(() -> {
      combos.get(0).setSelectedIndex(1);
      combos.get(1).setSelectedIndex(1);
      return null;
    });
    click(button(kennung, JButton.class, "Ok"));
    // idle drains the event queue several times, so the queued Ok click has been handled before
    // the state is checked.
    idle();
    assertTrue(onEdt(() -> fehler.isVisible() && kennung.isShowing()), "ohne Betriebsnummer abgewiesen");

    onEdt(() -> {
      nummer.setText("500004");
      // Index 0 leaves the Land unselected, as the assertion message describes.
      combos.get(1).setSelectedIndex(0);
      return null;
    });
    click(button(kennung, JButton.class, "Ok"));
    idle();
    assertTrue(onEdt(kennung::isShowing), "ohne Land abgewiesen");

    onEdt(() -> {
      // Waldbesitzart index 3 and Land index 9 with 500001 form the key 003/500001/9, which the
      // message states already exists.
      nummer.setText("500001");
      combos.get(0).setSelectedIndex(3);
      combos.get(1).setSelectedIndex(9);
      return null;
    });
    click(button(kennung, JButton.class, "Ok"));
    idle();
    assertTrue(onEdt(kennung::isShowing), "003/500001/9 gibt es schon");
    assertEquals(before, Files.readString(csv));
    // Without closing it, a still-showing "Betriebskennung" frame could be returned by window() in
    // another test.
    click(button(kennung, JButton.class, "Abbruch"));
    waitUntil(() -> !onEdt(kennung::isShowing), "Abbruch");
  }

  @Test
  void deleteRemovesTheBetriebFromTheFile() throws Exception {
    BetriebEditWindowTest.select(edit, "500003");
    click(button(edit, JButton.class, "Löschen"));
    answer("wirklich gelöscht", JOptionPane.YES_OPTION);
    // Deleting happens after the confirmation on the event queue; the table is looked up anew on
    // each poll.
    waitUntil(() -> !cells(onEdt(() -> find(edit, JTable.class, t -> true))).contains("500003"), "500003 gelöscht");
    assertFalse(Files.readString(csv).contains("500003"));
    // 500001 remaining shows that only the selected Betrieb was removed.
    assertTrue(Files.readString(csv).contains("500001"));
  }
}
