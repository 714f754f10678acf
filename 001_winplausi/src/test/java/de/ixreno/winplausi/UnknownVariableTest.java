/*
 * Checks that opening a CSV with a row unknown to the variable plan shows a warning naming that
 * variable. The sample file is copied into the temporary directory and row 9876 is appended to it.
 * The GUI is then started on that file, with its home under the same directory, and the message of
 * the warning dialog is read.
 */
package de.ixreno.winplausi;

import static de.ixreno.winplausi.GuiTestSupport.copySampleFile;
import static de.ixreno.winplausi.GuiTestSupport.find;
import static de.ixreno.winplausi.GuiTestSupport.onEdt;
import static de.ixreno.winplausi.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Eine Datei mit einer Variablen, die der Variablenplan nicht kennt, meldet diese beim Öffnen.
 */
class UnknownVariableTest {

  @TempDir
  Path dir;

  @Test
  void openingFileWithUnknownVariableShowsMessage() throws Exception {
    Path csv = copySampleFile(dir);
    // Row 9876 with a single value becomes variable 9876s02, which the message must contain.
    Files.writeString(csv, "9876;5\n", StandardOpenOption.APPEND);

    GuiTestSupport.start(dir.resolve("home"), true, csv.toString());

    JDialog warning = window(JDialog.class, "Warnung");
    // The message is read on the event thread; the predicate p -> true puts no condition on the
    // option pane.
    String message = onEdt(() -> String.valueOf(find(warning, JOptionPane.class, p -> true).getMessage()));
    assertTrue(message.startsWith("Folgende Variablen gibt es im Variableplan nicht mehr"), message);
    assertTrue(message.contains("9876s02"), message);
  }
}
