/*
 * Runs a plausibility check with no user interface. It builds its own Spring context and session,
 * parses the command line into session settings and a file path, then checks and saves that file.
 * execute calls createOptions, parseOptions and startHeadless in that order, and the static fields
 * carry state between them: cmdLineFile from option parsing, and context and session for the
 * check. A changed program version or a missing EULA acceptance leads to a console EULA prompt
 * before the check. Most outcomes end in a call to WinPlausiCloser.exit, with status 1 for load,
 * rule-set or save errors.
 */
package de.ixreno.winplausi;

import de.ixreno.winplausi.core.model.WinPlausiFile;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.betrieb.BetriebsIterator;
import de.ixreno.winplausi.core.service.betrieb.WinPlausiFileService;
import de.ixreno.winplausi.core.service.plausibility.PlausibilityService;
import de.ixreno.winplausi.core.util.Converter;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.FileLoaderException;
import de.ixreno.winplausi.core.util.Logger;
import de.ixreno.winplausi.core.util.TextUtils;
import de.ixreno.winplausi.core.util.WinPlausiCloser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class WinPlausiBatch {

  /**
   * Starts true, so parseOptions treats every call without -w as an error and shows the usage.
   */
  static boolean headless = true;
  /**
   * Full path of the file to check, built by getFileInfoFromCommandLine. It is empty when no file
   * argument was given.
   */
  static String cmdLineFile;
  static ApplicationContext context;
  static WinPlausiSession session;

  /**
   * Startet WinPlausi im Batch-Modus ohne Benutzer Interface.
   *
   * @param args
   *                - Kommandozeilen Argumente
   */
  public void execute(String args[]) {
    // This is a new context from the same configuration, separate from the one WinPlausi.main
    // created.
    context = new ClassPathXmlApplicationContext("classpath:app-config.xml");
    session = context.getBean(WinPlausiSession.class);
    // createOptions must run before parseOptions, because parseOptions reads cliOptions.
    createOptions();
    parseOptions(args);
    startHeadless();
  }

  /**
   * Startet WinPlausi ohne Benutzer Interface
   */
  private void startHeadless() {
    // A missing or blank path skips the check and prints the usage.
    if (cmdLineFile != null && cmdLineFile.trim().length() > 0) {
      boolean newVersion = false;
      // Versionsprüfung
      try {
        // newVersion becomes true when the running version differs from the one stored in the
        // settings, ignoring case, and the stored value is then updated. On an IOException
        // newVersion stays false and the rest of this block is skipped, including setting the
        // execution path.
        String currentVersion = session.getCurrentVersion();
        newVersion = !currentVersion.equalsIgnoreCase(session.getSettings().getVersion());
        session.getSettings().setVersion(currentVersion);
        File file = new File(".");
        session.getSettings().setExecutionPath(file.getCanonicalPath());
      } catch (IOException ioe) {
        // Wenn die Version nicht ermittelt werden kann oder es nicht
        // geschrieben werden kann, wird keine EULA angezeigt.
      }

      // The EULA is asked for again after every version change, even if it was accepted earlier.
      if (session.getSettings().isEulaAccepted() && !newVersion) {
        checkFileHeadless();
      } else {
        showHeadlessEula();
      }
    } else {
      Logger.debug("Bitte geben Sie eine Datei zur Prüfung an");
      usage();
      WinPlausiCloser.exit(0);
    }
  }

  private void showHeadlessEula() {
    // Reads eula.txt from the classpath root and prints it line by line.
    InputStream in = getClass().getResourceAsStream("/eula.txt");
    // Datei mit Scanner durchlaufen
    Scanner scan = new Scanner(in);
    while (scan.hasNextLine()) {
      Logger.print(scan.nextLine() + TextUtils.LINE_SEPARATOR);
    }
    scan.close();
    Logger.print(TextUtils.LINE_SEPARATOR);
    Logger.print(TextUtils.LINE_SEPARATOR);
    Logger.print("Akzeptieren? (J(a)/N(ein))[Nein]: ");
    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    try {
      // Only "ja" or "j" accepts, in any case. An empty line or end of input (null) counts as a
      // refusal.
      String answer = reader.readLine();
      if ("ja".equalsIgnoreCase(answer) || "j".equalsIgnoreCase(answer)) {
        // Acceptance is stored before the check runs, so later runs of the same version skip the
        // prompt.
        session.getSettings().setEulaAccepted(true);
        session.saveSettings();
        checkFileHeadless();
      } else {
        WinPlausiCloser.exit(0);
      }
    } catch (IOException e) {
      // Reached on an IOException from reading the answer or from the calls after it. No exit is
      // requested on this path.
      Logger.print("Beim Speichern der Datei ist ein Fehler aufgetreten");
    }
  }

  /**
   * Datei im Hadless Modus prüfen
   */
  private void checkFileHeadless() {
    // BetriebService
    BetriebService betriebService = (BetriebService) context
        .getBean("betriebService");
    // WinPlausiFileService
    WinPlausiFileService winPlausiFileService = (WinPlausiFileService) context
        .getBean("winPlausiFileService");
    // Erzeuge File
    WinPlausiFile file = new WinPlausiFile(cmdLineFile, session, betriebService);
    // PlausibilityService
    PlausibilityService plausibilityService = context
        .getBean(PlausibilityService.class);
    // Wirtschaftsjahr
    int year = Converter.stringToInt(DataUtil.getFiscalYearFromString(session.getSettings().getFiscalYear()));
    try {
      InputStream is;
      is = new FileInputStream(file.getCompletePath());
      // The iterator is built on the input stream opened on the file's complete path.
      BetriebsIterator betrIt = new BetriebsIterator(is);
      try {
        // Solange Betriebe hat gehe die Firmen durch.
        while (betrIt.hasNext()) {
          // The loop ends only when hasNext returns false, so it relies on checkFile taking
          // entries from betrIt. The session's current file is set again on each pass.
          session.setCurrentFile(file);
          // year comes from the fiscal-year setting, reduced to a year string by DataUtil and
          // converted to an int. The error-disable flag passed here is the one set by -f.
          plausibilityService.checkFile(betrIt, file, year, session.getSettings().isDisableErrors());
        }
      } catch (FileLoaderException fle) {
        // A FileLoaderException means the rule set for the given fiscal year could not be loaded.
        // It exits with status 1.
        Logger.print("Das Regelwerk für das angegebene Wirtschaftsjahr konnte nicht gefunden werden." + TextUtils.LINE_SEPARATOR);
        WinPlausiCloser.exit(1);
      }
      is.close();
      // Gespeichert wird in jedem Fall
      try {
        winPlausiFileService.saveFile(file);
      } catch (IOException e) {
        Logger.print("Beim Speichern der Datei ist ein Fehler aufgetreten" + TextUtils.LINE_SEPARATOR);
        WinPlausiCloser.exit(1);
      }
      betriebService.resetRepository();
    } catch (IOException e1) {
      // Reached when opening or closing the input file fails.
      Logger.print("Beim Laden der angegebenen Datei ist ein Fehler aufgetreten");
      WinPlausiCloser.exit(1);
    }

    // Exit status 0 after a completed check and save.
    WinPlausiCloser.exit(0);
  }

  private static Options cliOptions;

  /**
   * Gibt die Hilfe zu den Kommandozeilen Optionen aus und beendet das Programm
   */
  private static void usage() {
    // The help is followed by exit status 0, even when usage is reached through a parse error.
    headless = true;
    HelpFormatter formatter = new HelpFormatter();
    formatter.printHelp("java -jar WinPlausi [OPTIONS] [FILENAME]", cliOptions);
    WinPlausiCloser.exit(0);
  }

  private static void getFileInfoFromCommandLine(CommandLine cmd) {
    // Only the first argument left over after option parsing is used as the file name.
    List<String> leftOverArgs = cmd.getArgList();
    cmdLineFile = "";
    if (!leftOverArgs.isEmpty()) {
      // Option Arbeitsverzeichnis
      if (cmd.hasOption("d")) {
        // -d puts the configured work directory and a slash in front of the name. Example: work
        // directory C:/daten and argument a.txt give C:/daten/a.txt.
        headless = true;
        cmdLineFile = session.getSettings().getWorkDirectory();
        cmdLineFile += "/";
      } else if (!leftOverArgs.get(0).contains("/") && !leftOverArgs.get(0).contains("\\")
          && !leftOverArgs.get(0).contains(":")) {
        // A bare name without '/', '\' or ':' is taken relative to the current directory, so a.txt
        // becomes ./a.txt. A name like C:\x\a.txt is kept as given.
        cmdLineFile = "./";
      }
      cmdLineFile += leftOverArgs.get(0);
    } else if (cmd.hasOption("d")) {
      // -d without a file name prints the usage. usage already calls exit with status 0 itself,
      // before the exit with status 1 on the next line.
      Logger.debug("Bitte geben Sie eine Datei zur Prüfung an");
      usage();
      WinPlausiCloser.exit(1);
    }
  }

  /**
   * Prüft die übergebenen Argumente auf Gültigkeit.
   *
   * @param args
   *                - Übergebene Argumente
   */
  private static void parseOptions(String args[]) {
    CommandLine cmd = null;
    CommandLineParser parser = new DefaultParser();
    try {
      // Options are handled in the order -f, -w, -h, so -h still prints the help after -f or -w
      // have already changed the settings.
      cmd = parser.parse(cliOptions, args);
      // Option Fehlerabschaltung
      if (cmd.hasOption("f")) {
        headless = true;
        // The flag is stored in the session settings, and checkFileHeadless later passes it to the
        // check.
        session.getSettings().setDisableErrors(true);
      }
      // Option Wirtschaftsjahr
      if (cmd.hasOption("w")) {
        headless = true;
        try {
          // The -w value goes through DataUtil.createFiscalYearCombination. A
          // NumberFormatException from that call exits with status 1.
          session.getSettings().setFiscalYear(DataUtil.createFiscalYearCombination(cmd.getOptionValue("w")));
        } catch (NumberFormatException nfe) {
          WinPlausiCloser.exit(1);
        }
      }
      if (cmd.hasOption("h")) {
        headless = true;
        usage();
      }
      // Prüfe auf einen restlichen Parameter der nach dem Parsen übrig bleibt. (Dateiname)
      getFileInfoFromCommandLine(cmd);
      // headless starts true in this class, so this throws for every call without -w. In batch
      // mode -w is therefore required.
      if (headless && !cmd.hasOption("w")) {
        throw new ParseException(
            "Bitte geben Sie mindestens das Wirtschaftsjahr an um den parametrisierten Aufruf zu starten");
      }
    } catch (ParseException pe) {
      // The message goes to Logger.debug and the usage follows.
      Logger.debug(pe.getMessage());
      usage();
    }
  }

  /**
   * Erzeuge die CLI Optionen
   */
  private static void createOptions() {
    // Create Command Line Options
    cliOptions = new Options();
    // Help Option
    Option helpOption = new Option("h", false, "Zeige diese Liste.");
    // All four options are optional, and only -w takes a value.
    helpOption.setRequired(false);
    cliOptions.addOption(helpOption);
    // Fehlerabschaltung
    Option errorOption = new Option("f", false, "FehlerAbschaltung");
    errorOption.setRequired(false);
    cliOptions.addOption(errorOption);
    // Wirtschaftsjahr
    Option yearOption = new Option("w", true, "Wirtschaftsjahr im Format yyyy. Beispiel: -w 2012");
    yearOption.setRequired(false);
    cliOptions.addOption(yearOption);
    // Arbeitsverzeichnis
    Option workDirOption = new Option("d", false,
        "Nimmt das aktuell konfigurierte Arbeitsverzeichnis als Basis der zu prüfenden Datei");
    workDirOption.setRequired(false);
    cliOptions.addOption(workDirOption);
  }
}
