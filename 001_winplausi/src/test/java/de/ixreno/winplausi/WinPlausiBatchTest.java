/*
 * Runs the program in batch mode as a separate JVM and checks its console output, its exit code
 * and the files written next to the input CSV. The temporary directory is both the child's working
 * directory and the parent of its home, so relative file names and the properties file end up
 * there. run answers the licence prompt with "j", collects standard output and asserts the exit
 * code. values pulls the first value of a given row out of the rewritten CSV, once per Betrieb.
 */
package de.ixreno.winplausi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Der Batch-Modus, gestartet wie vom Benutzer: java ... WinPlausi -w JAHR [-f] DATEI.
 */
class WinPlausiBatchTest {

  @TempDir
  Path dir;

  /** Startet WinPlausi in einem eigenen Prozess mit eigenem Home, beantwortet die EULA mit "j". */
  private String run(String... args) throws IOException, InterruptedException {
    return run(0, args);
  }

  /** Wie run, erwartet den Rückgabewert exitCode. */
  private String run(int exitCode, String... args) throws IOException, InterruptedException {
    // Uses the java binary and class path of the running JVM. user.home is set to dir/home, so the
    // child's settings are written below the temporary directory.
    List<String> command = new java.util.ArrayList<>(List.of(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Duser.home=" + dir.resolve("home"), "-cp", System.getProperty("java.class.path"),
        WinPlausi.class.getName()));
    command.addAll(List.of(args));
    Process process = new ProcessBuilder(command).directory(dir.toFile())
        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    // Closing stdin after "j" ends the input the prompt reads. Because stderr is discarded, only
    // stdout has to be drained.
    process.getOutputStream().write("j\n".getBytes());
    process.getOutputStream().close();
    // Stdout is read to its end before waitFor, so the child cannot block on a full output pipe.
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(exitCode, process.waitFor());
    return out;
  }

  private Path sample() throws IOException {
    // The path is relative to the test's working directory. Files.copy fails if ldw.csv already
    // exists, which cannot happen here because each test gets a fresh dir.
    return Files.copy(Paths.get("../beispiel/ldw.csv"), dir.resolve("ldw.csv"));
  }

  @Test
  void checksFileAfterEulaAndWritesResults() throws Exception {
    Path csv = sample();
    // Seconds since the epoch, taken before the run, as the lower bound that every row-0016 value
    // must reach.
    long start = System.currentTimeMillis() / 1000;

    String out = run("-w", "2026", "ldw.csv");

    // (?s) lets .* cross line breaks, so the licence text and the prompt may sit anywhere in the
    // output.
    assertTrue(out.matches("(?s).*Das Programm WinPlausi.*Akzeptieren\\? \\(J\\(a\\)/N\\(ein\\)\\).*"), out);
    assertTrue(Files.readString(dir.resolve("ldw.pcp")).contains("ABFRAGE 1000.100 (*)"));
    assertTrue(Files.readString(dir.resolve("ldw.html")).contains("1000.100"));
    assertTrue(Files.readString(dir.resolve("ldw.log")).contains("Anzahl gepruefter Betriebe: 3"));
    String data = Files.readString(csv);
    // One row-0029 value per Betrieb in file order, so the sample holds three Betriebe and only
    // the third gets 4.
    assertEquals(List.of("1", "1", "4"), values(data, "0029"));
    for (String time : values(data, "0016")) {
      assertTrue(Long.parseLong(time) >= start, time);
    }
    // Accepting the licence is stored in the properties file under the given home.
    assertTrue(Files.readString(dir.resolve("home/.plausi/WinPlausi.properties")).contains("winplausi.eulaaccepted=true"));
  }

  @Test
  void errorSwitchOffDisablesErrorsListedInV99() throws Exception {
    // Row 9901 is appended after the last Betrieb of the sample. With -f, the run then reports
    // "Fehler abgeschaltet" and no row 0029 keeps the value 4.
    Files.writeString(sample(), "9901;1000,1\n", StandardOpenOption.APPEND);

    run("-w", "2026", "-f", "ldw.csv");

    assertTrue(Files.readString(dir.resolve("ldw.pcp")).contains("Fehler abgeschaltet"));
    assertFalse(values(Files.readString(dir.resolve("ldw.csv")), "0029").contains("4"));
  }

  @Test
  void yearWithoutRulesSaysSoAndKeepsTheFile() throws Exception {
    String original = Files.readString(sample());

    // Year 1990 has no rules, so exit code 1 is expected.
    String out = run(1, "-w", "1990", "ldw.csv");

    assertTrue(out.contains("Wirtschaftsjahr konnte nicht gefunden werden."), out);
    // Compared as text, so the input file must stay untouched.
    assertEquals(original, Files.readString(dir.resolve("ldw.csv")));
  }

  @Test
  void missingFileSaysSoAndEndsWithOne() throws Exception {
    String out = run(1, "-w", "2026", "fehlt.csv");

    assertTrue(out.contains("Beim Laden der angegebenen Datei ist ein Fehler aufgetreten"), out);
  }

  @Test
  void withoutFiscalYearPrintsUsage() throws Exception {
    sample();

    String out = run("ldw.csv");

    assertTrue(out.contains("usage: java -jar WinPlausi [OPTIONS] [FILENAME]"), out);
    // Printing the usage text ends the run with exit code 0 and writes no result file.
    assertFalse(Files.exists(dir.resolve("ldw.pcp")));
  }

  private static List<String> values(String data, String row) {
    // (?m) makes ^ match at every line start. Group 1 runs up to the next semicolon, so "0029;4;"
    // gives "4", while a line whose first value is not followed by a semicolon is not matched.
    Matcher matcher = Pattern.compile("(?m)^" + row + ";([^;]*);").matcher(data);
    List<String> values = new java.util.ArrayList<>();
    while (matcher.find()) {
      values.add(matcher.group(1));
    }
    return values;
  }
}
