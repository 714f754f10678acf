/*
 * Runs the application as a separate JVM in batch mode, once per session type, and checks the exit
 * code, the log, the properties file and the error list. check copies the sample, starts the
 * process with its own user.home, answers the EULA prompt and returns the .pcp output. Each test
 * then looks for that session type's rules in it.
 */
package de.ixreno.winplausi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Batch-Prüfung als FSN- und FIS-Session: java -Dwinplausi.session=FSN|FIS ... WinPlausi -w 2025 DATEI.
 */
class SessionTypeBatchTest {

  @TempDir
  Path dir;

  /** Prüft beispiel/NAME.csv in einem eigenen Prozess mit eigenem Home; die EULA wird mit "j" bestätigt. */
  private String check(String session, String name) throws Exception {
    // The relative path resolves against the working directory of the test JVM.
    Files.copy(Paths.get("../beispiel/" + name + ".csv"), dir.resolve(name + ".csv"));
    // Same java binary and classpath as the test run; user.home points at the temporary home, so
    // the properties file is written there.
    Process process = new ProcessBuilder(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dwinplausi.session=" + session, "-Duser.home=" + dir.resolve("home"), "-cp",
        System.getProperty("java.class.path"), WinPlausi.class.getName(), "-w", "2025", name + ".csv"))
        .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    process.getOutputStream().write("j\n".getBytes());
    // Closing stdin after "j" gives the child end of input on any further read instead of leaving
    // it waiting.
    process.getOutputStream().close();
    // Draining stdout before waitFor keeps the child from blocking on a full pipe.
    process.getInputStream().readAllBytes();
    assertEquals(0, process.waitFor());
    assertTrue(Files.readString(dir.resolve(name + ".log")).contains("Anzahl gepruefter Betriebe: 2"));
    // The file name comes from the session type: "FSN" becomes "F" + "sn", so
    // FsnPlausi.properties.
    assertTrue(Files.readString(dir.resolve("home/.plausi/" + session.charAt(0) + session.substring(1).toLowerCase()
        + "Plausi.properties")).contains("winplausi.eulaaccepted=true"));
    // A session type must not write WinPlausi.properties.
    assertFalse(Files.exists(dir.resolve("home/.plausi/WinPlausi.properties")));
    return Files.readString(dir.resolve(name + ".pcp"));
  }

  @Test
  void fsnSessionChecksWithFsnRules() throws Exception {
    String errors = check("FSN", "fsn");

    assertTrue(errors.contains("BETRIEB 1 500002 8"), errors);
    assertTrue(errors.contains("ABFRAGE 2000.001 (*)"), errors);
  }

  @Test
  void fisSessionChecksWithFisRules() throws Exception {
    String errors = check("FIS", "fis");

    assertTrue(errors.contains("ABFRAGE 1000.100 (*)"), errors);
    // split yields one part more than there are separators, so a single ABFRAGE gives length 2,
    // hence 1.
    assertEquals(1, errors.split("ABFRAGE").length - 1, errors);
  }
}
