package de.ixreno.winplausi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.ui.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Startet WinPlausi wie ein Benutzer (GUI-Profil, eigenes Home) und bedient Fenster, Knöpfe und Dateiauswahl.
 */
final class GuiTestSupport {

  /**
   * Upper limit for every waitUntil, and so for window, component and the start.
   */
  static final long TIMEOUT_MS = 30_000;

  private GuiTestSupport() {
  }

  /** Aktuelle Version aus about_ldw.html, wie WinPlausiSession.getCurrentVersion sie liest. */
  static String currentVersion() throws IOException {
    String html = new String(GuiTestSupport.class.getClassLoader().getResourceAsStream("about_ldw.html")
        .readAllBytes(), StandardCharsets.UTF_8);
    // Captures the text from "Version" up to the next "<" in a line starting with <i>. If nothing
    // matches, group throws IllegalStateException.
    Matcher matcher = Pattern.compile("(?m)^<i>(Version[^<]*)</i>").matcher(html);
    matcher.find();
    return matcher.group(1);
  }

  /** Schreibt home/.plausi/WinPlausi.properties mit akzeptierter EULA der aktuellen Version, Arbeitsverzeichnis home. */
  static void acceptEula(Path home) throws IOException {
    Files.createDirectories(home.resolve(".plausi"));
    // Backslashes become slashes because Properties reads a backslash as an escape.
    Files.writeString(home.resolve(".plausi/WinPlausi.properties"),
        "winplausi.eulaaccepted=true\nwinplausi.version=" + currentVersion() + "\nwinplausi.workdir="
            + home.toString().replace("\\", "/") + "\n");
  }

  /**
   * Startet WinPlausi.main(args) im eigenen Thread (modale Dialoge blockieren ihn). user.home wird nur beim ersten
   * Start einer JVM wirksam (WinPlausiConstants liest es einmal): pro Testklasse ein Home.
   */
  static Thread start(Path home, boolean eulaAccepted, String... args) throws IOException {
    // Must be set before WinPlausi.main runs, since user.home is read only once per JVM.
    System.setProperty("user.home", home.toString());
    System.setProperty("spring.profiles.active", "gui");
    if (eulaAccepted) {
      acceptEula(home);
    }
    // Daemon thread, so a main blocked in a modal dialog does not keep the JVM alive after the
    // tests.
    Thread thread = new Thread(() -> WinPlausi.main(args), "WinPlausi.main");
    thread.setDaemon(true);
    thread.start();
    // A context means Spring is up; windows may still appear later.
    waitUntil(() -> WinPlausi.getContext() != null, "Spring-Kontext");
    // WinPlausi.main leitet stdout beim Start in diese Datei im Arbeitsverzeichnis um
    Files.deleteIfExists(Paths.get("d:\\Temp\\output.txt"));
    return thread;
  }

  static <T> T bean(Class<T> type) {
    return WinPlausi.getContext().getBean(type);
  }

  static <T> T bean(String name, Class<T> type) {
    return WinPlausi.getContext().getBean(name, type);
  }

  /**
   * Polls every 100 ms off the EDT. The deadline is only checked after a false result, so a
   * condition that is already true never fails.
   */
  static void waitUntil(BooleanSupplier condition, String what) {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("Zeitüberschreitung beim Warten auf: " + what);
      }
      sleep(100);
    }
  }

  /** Wartet auf ein sichtbares Fenster des Typs, dessen Titel den Text enthält (title null: beliebig). */
  static <T extends Window> T window(Class<T> type, String title) {
    AtomicReference<T> found = new AtomicReference<>();
    waitUntil(() -> {
      found.set(onEdt(() -> {
        for (Window w : Window.getWindows()) {
          // The title only has to contain the text. The first showing match in Window.getWindows
          // order wins.
          if (type.isInstance(w) && w.isShowing() && (title == null || title(w).contains(title))) {
            return type.cast(w);
          }
        }
        return null;
      }));
      return found.get() != null;
    }, type.getSimpleName() + " '" + title + "'");
    return found.get();
  }

  /** Wartet auf eine Komponente in einem sichtbaren Fenster, z.B. component(JFileChooser.class, c -> true). */
  static <T extends Component> T component(Class<T> type, Predicate<T> test) {
    AtomicReference<T> found = new AtomicReference<>();
    waitUntil(() -> {
      found.set(onEdt(() -> {
        for (Window w : Window.getWindows()) {
          // Hidden windows are skipped, since disposed dialogs stay in Window.getWindows.
          T c = w.isShowing() ? find(w, type, test) : null;
          if (c != null) {
            return c;
          }
        }
        return null;
      }));
      return found.get() != null;
    }, type.getSimpleName());
    return found.get();
  }

  /** Sucht rekursiv, auch in den Einträgen von Menüs; null, wenn nichts passt. */
  static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
    // Depth first, the root before its children; the first match wins.
    if (type.isInstance(root) && test.test(type.cast(root))) {
      return type.cast(root);
    }
    List<Component> children = new ArrayList<>();
    // A JMenu keeps its items in its popup, so getComponents would not reach them.
    if (root instanceof JMenu) {
      children.addAll(List.of(((JMenu) root).getMenuComponents()));
    } else if (root instanceof Container) {
      children.addAll(List.of(((Container) root).getComponents()));
    }
    for (Component child : children) {
      T c = find(child, type, test);
      if (c != null) {
        return c;
      }
    }
    return null;
  }

  /** Knopf oder Menüeintrag mit genau diesem Text. */
  static <T extends AbstractButton> T button(Component root, Class<T> type, String text) {
    T b = onEdt(() -> find(root, type, c -> text.equals(c.getText())));
    if (b == null) {
      throw new AssertionError(type.getSimpleName() + " '" + text + "' nicht gefunden");
    }
    return b;
  }

  /** Klickt später auf dem EDT: ein modaler Dialog, den der Klick öffnet, blockiert den Test nicht. */
  static void click(AbstractButton button) {
    // invokeLater: doClick returns only when a modal dialog it opens closes, which would block the
    // test.
    SwingUtilities.invokeLater(button::doClick);
  }

  /** Wartet auf den Dateiauswahldialog und wählt die Datei. */
  static void choose(File file) {
    JFileChooser chooser = component(JFileChooser.class, c -> true);
    onEdt(() -> {
      // Set the directory first and let the chooser reload its listing in idle before selecting
      // the file.
      chooser.setCurrentDirectory(file.getParentFile());
      return null;
    });
    idle();
    // Asynchronous, because approving can end a modal dialog that blocks the caller.
    SwingUtilities.invokeLater(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
  }

  /** Wählt im Fenster "Betrieb wählen" die Zeile und bestätigt mit Ok. */
  static void chooseBetrieb(int row) {
    JFrame selection = window(JFrame.class, "Betrieb wählen");
    JTable table = onEdt(() -> find(selection, JTable.class, t -> true));
    onEdt(() -> {
      // Selects exactly one row, counted in the table's view order.
      table.setRowSelectionInterval(row, row);
      return null;
    });
    click(button(selection, JButton.class, "Ok"));
  }

  /** Kopiert die Beispieldatei ../beispiel/ldw.csv nach dir/ldw.csv. */
  static Path copySampleFile(Path dir) throws IOException {
    // The path is relative to the working directory. Files.copy fails if dir/ldw.csv already
    // exists, so this is done once per dir.
    return Files.copy(Paths.get("../beispiel/ldw.csv"), dir.resolve("ldw.csv"));
  }

  /** Startet mit der Datei, wählt die Zeile im Fenster "Betrieb wählen" und wartet auf das V00 dieser Betriebsnummer. */
  static MainWindow startAndChooseBetrieb(Path home, boolean eulaAccepted, Path csv, int row, String betriebsnummer)
      throws IOException {
    start(home, eulaAccepted, csv.toString());
    chooseBetrieb(row);
    // The main table shows this Betriebsnummer once V00 of the chosen Betrieb is loaded.
    waitUntil(() -> mainCells().contains(betriebsnummer), "V00 von " + betriebsnummer);
    return bean("mainWindow", MainWindow.class);
  }

  /** Wartet auf das Ende des Unterprozesses (höchstens 90 s) und prüft, dass er mit 0 endete; sonst zeigt dir/err.txt warum. */
  static void assertProcessEndsWithExitCodeZero(Process process, Path dir) throws Exception {
    boolean ended = process.waitFor(90, TimeUnit.SECONDS);
    // Killed before asserting, so a hung subprocess does not outlive a failed test.
    process.destroyForcibly();
    assertTrue(ended);
    assertEquals(0, process.exitValue(), Files.readString(dir.resolve("err.txt")));
  }

  /** Alle Zellwerte der Tabelle als Text, zeilenweise. */
  static List<String> cells(JTable table) {
    return onEdt(() -> {
      List<String> cells = new ArrayList<>();
      for (int row = 0; row < table.getRowCount(); row++) {
        for (int col = 0; col < table.getColumnCount(); col++) {
          // String.valueOf turns a null cell into "null".
          cells.add(String.valueOf(table.getValueAt(row, col)));
        }
      }
      return cells;
    });
  }

  /** Alle Komponenten des Typs unter root, in der Reihenfolge des Fensters. */
  static <T extends Component> List<T> all(Component root, Class<T> type) {
    List<T> found = new ArrayList<>();
    // The predicate adds each component and returns false, so find never stops and visits the
    // whole tree; the list keeps visiting order.
    onEdt(() -> find(root, type, c -> !found.add(c)));
    return found;
  }

  /** Wartet auf den Meldungs- oder Rückfragedialog, dessen Text den Teil enthält, und antwortet (JOptionPane.*_OPTION). */
  static void answer(String message, int option) {
    JOptionPane pane = component(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(message));
    // Setting the value closes the option pane's dialog with that answer.
    SwingUtilities.invokeLater(() -> pane.setValue(option));
  }

  /** Ändert eine Zelle wie der Benutzer: Zelle wählen, Editor öffnen, Text eingeben, Eingabe abschliessen. */
  static void edit(JTable table, int row, int col, String text) {
    onEdt(() -> {
      table.changeSelection(row, col, false, false);
      // Expects a JTextField as editor; any other editor fails the cast. stopCellEditing commits
      // the text as Enter would.
      table.editCellAt(row, col);
      ((JTextField) table.getEditorComponent()).setText(text);
      return table.getCellEditor().stopCellEditing();
    });
  }

  /** Füllt das Fenster "Betriebskennung": Buchstelle, Betriebsnummer, dann die Auswahllisten (Land, Betriebsart, Rechtsform) per Index. */
  static JFrame fillBetriebskennung(String buchstelle, String nummer, int... auswahl) {
    JFrame window = window(JFrame.class, "Betriebskennung");
    // Field 0 is Buchstelle and field 1 Betriebsnummer. auswahl[i] goes to combo i, so it may not
    // be longer than the list of combos.
    List<JTextField> fields = all(window, JTextField.class);
    @SuppressWarnings("rawtypes")
    List<JComboBox> combos = all(window, JComboBox.class);
    onEdt(() -> {
      fields.get(0).setText(buchstelle);
      fields.get(1).setText(nummer);
      for (int i = 0; i < auswahl.length; i++) {
        combos.get(i).setSelectedIndex(auswahl[i]);
      }
      return null;
    });
    return window;
  }

  /** Zellwerte der Haupttabelle; auf dem EDT geholt, da sie bei jedem Neuaufbau ersetzt wird. */
  static List<String> mainCells() {
    return onEdt(() -> cells(bean("mainWindow", MainWindow.class).getMainTable()));
  }

  /** Wählt das Formular (z.B. "V10") in der Formularauswahl der Werkzeugleiste, wie mit der Maus. */
  static void selectForm(String name) {
    onEdt(() -> {
      JComboBox<Formular> selector = bean("mainWindow", MainWindow.class).getToolBar().getPageSelection();
      for (int i = 0; i < selector.getItemCount(); i++) {
        // No break: with duplicate names the last item wins, and an unknown name selects nothing.
        if (selector.getItemAt(i).getName().equals(name)) {
          selector.setSelectedIndex(i);
        }
      }
      return null;
    });
  }

  /** Klickt den Menüeintrag des Hauptfensters mit diesem Text. */
  static void menu(String text) {
    click(button(bean("mainWindow", MainWindow.class).getWindow(), JMenuItem.class, text));
  }

  /** Klickt den Knopf der Werkzeugleiste mit diesem Tooltip. */
  static void toolBar(String tooltip) {
    JFrame frame = bean("mainWindow", MainWindow.class).getWindow();
    click(onEdt(() -> find(frame, JButton.class, b -> tooltip.equals(b.getToolTipText()))));
  }

  /** Tastendruck (z.B. KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK) an die Komponente, samt Menü-Kürzeln. */
  static void press(Component target, int keyCode, int modifiers) {
    // Sends only KEY_PRESSED, enough for key bindings and menu accelerators. Nothing sends
    // KEY_TYPED or KEY_RELEASED.
    SwingUtilities.invokeLater(() -> target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED,
        System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
  }

  /** Führt auf dem EDT aus und liefert das Ergebnis. */
  static <T> T onEdt(Callable<T> call) {
    FutureTask<T> task = new FutureTask<>(call);
    // Run directly on the EDT: queueing and then waiting there would deadlock.
    if (SwingUtilities.isEventDispatchThread()) {
      task.run();
    } else {
      SwingUtilities.invokeLater(task);
    }
    try {
      return task.get();
    } catch (Exception e) {
      // Any failure, including an exception of the call, comes out as IllegalStateException.
      throw new IllegalStateException(e);
    }
  }

  /** Wartet, bis die Ereignisschlange (auch per invokeLater nachgereichte Arbeit) abgearbeitet ist. */
  static void idle() {
    // Five rounds of an empty task and 50 ms each, so work queued by the previous round also runs:
    // at least 250 ms.
    for (int i = 0; i < 5; i++) {
      onEdt(() -> null);
      sleep(50);
    }
  }

  /**
   * Startet mainClass (WinPlausi oder eine Testklasse, die per start/click bedient) in einem eigenen Prozess
   * (DISPLAY geerbt, GUI-Profil, Test-Klassenpfad), für Pfade mit System.exit. Ausgaben: dir/out.txt, dir/err.txt.
   */
  static Process startProcess(Path dir, Path home, Class<?> mainClass, String... args) throws IOException {
    return startProcess(dir, home, Map.of(), mainClass, args);
  }

  /** Wie startProcess, mit zusätzlichen Umgebungsvariablen. */
  static Process startProcess(Path dir, Path home, Map<String, String> env, Class<?> mainClass, String... args)
      throws IOException {
    // Same java, same class path and the GUI profile. user.home is passed as a flag because the
    // new JVM reads it at start.
    List<String> command = new ArrayList<>(List.of(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Duser.home=" + home, "-Dspring.profiles.active=gui", "-cp", System.getProperty("java.class.path"),
        mainClass.getName()));
    command.addAll(List.of(args));
    // dir is the working directory. out.txt and err.txt are overwritten on each start.
    ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile())
        .redirectOutput(dir.resolve("out.txt").toFile()).redirectError(dir.resolve("err.txt").toFile());
    // Added on top of the inherited environment.
    builder.environment().putAll(env);
    return builder.start();
  }

  /** Ausgabe der CUPS-PDF-Warteschlange (README: cups-pdf.conf "Out /var/spool/cups-pdf/${USER}"). */
  static final Path PDF_DIR = Paths.get("/var/spool/cups-pdf", System.getProperty("user.name"));

  /** Bestätigt den Druckdialog von Java mit "Drucken" (deutsch: WinPlausi.main setzt Locale.GERMAN). */
  static void confirmPrintDialog() {
    // Only a "Drucken" button inside a JDialog, so none in the main window is clicked.
    click(component(JButton.class,
        b -> "Drucken".equals(b.getText()) && SwingUtilities.getWindowAncestor(b) instanceof JDialog));
  }

  /** Die PDF-Dateien der Warteschlange; leer vor dem ersten Druck. */
  static Set<Path> pdfs() {
    try (Stream<Path> files = Files.list(PDF_DIR)) {
      return files.collect(Collectors.toSet());
    } catch (IOException e) {
      // A missing queue directory counts as empty.
      return Set.of();
    }
  }

  /** Wartet auf die fertige neue PDF-Datei der Warteschlange und liefert ihre Seitenzahl. */
  static long printedPages(Set<Path> before) {
    AtomicReference<String> pdf = new AtomicReference<>("");
    waitUntil(() -> {
      for (Path p : pdfs()) {
        try {
          // ISO-8859-1 maps every byte to one char. Files in before are skipped; of the new ones
          // the last read wins. A read error means try again.
          pdf.set(before.contains(p) ? pdf.get() : Files.readString(p, StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
          return false;
        }
      }
      // A PDF is complete once it ends with %%EOF.
      return pdf.get().trim().endsWith("%%EOF");
    }, "PDF der Druckwarteschlange");
    // [^s] excludes "/Type /Pages". For example, a file with one /Pages node and two "/Type /Page"
    // objects gives 2.
    return Pattern.compile("/Type\\s*/Page[^s]").matcher(pdf.get()).results().count();
  }

  private static String title(Window w) {
    // Only Frame and Dialog have titles; anything else, or a null title, gives "".
    String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
    return t == null ? "" : t;
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // Restores the interrupt flag.
      Thread.currentThread().interrupt();
    }
  }
}
