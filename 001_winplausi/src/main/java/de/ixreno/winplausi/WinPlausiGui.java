/*
 * Starts the Swing interface from a session and a Spring context handed over by an entry point.
 * startGui parses the command line into session settings and an optional file path, shows a splash
 * screen for a fixed time, checks the program version, and then shows either the EULA window or
 * the main window. showMainWindow warns about an unwritable work directory and then opens either
 * the file named on the command line or a file chooser. State is shared through static fields, so
 * the constructor must run before startGui.
 */
package de.ixreno.winplausi;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.Logger;
import de.ixreno.winplausi.core.util.WinPlausiCloser;
import de.ixreno.winplausi.ui.EulaWindow;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.WinPlausiSplashScreen;
import de.ixreno.winplausi.ui.service.FileChooserService;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.springframework.context.ApplicationContext;

public class WinPlausiGui {

  private static Options cliOptions;
  /**
   * Starts false and becomes true with -f, -w or -h. When it is set and -w is missing, parsing
   * ends in the usage.
   */
  static boolean headless = false;
  private static MainWindow mainWindow;
  /**
   * Package-visible, because WinPlausi.getCmdLineFile reads it. After parsing it holds either an
   * empty string or a path.
   */
  static String cmdLineFile;

  private static ApplicationContext context;

  /**
   * Repräsentiert eine Session
   */
  private static WinPlausiSession session;
  /**
   * Fetched from the context only when the EULA has to be shown.
   */
  private EulaWindow eulaWindow;

  /**
   * Anzeigefenster des Splashscreens
   */
  private WinPlausiSplashScreen splashScreen;

  /**
   * Übernimmt Session und IOC Container, die in der main erzeugt werden
   */
  public WinPlausiGui(WinPlausiSession session, ApplicationContext context) {
    // Session and context go into static fields, so the static parsing methods can reach them too.
    WinPlausiGui.session = session;
    WinPlausiGui.context = context;
    mainWindow = (MainWindow) context.getBean("mainWindow");
  }

  /**
   * Erzeuge die CLI Optionen
   */
  private static void createOptions() {
    // Create Command Line Options
    cliOptions = new Options();
    // Help Option
    Option helpOption = new Option("h", false, "Zeige diese Liste.");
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

  /**
   * Prüft die übergebenen Argumente auf Gültigkeit.
   *
   * @param args
   *                - Übergebene Argumente
   */
  private static void parseOptions(String args[]) {
    CommandLine cmd = null;
    final CommandLineParser parser = new DefaultParser();
    try {
      // -h prints the help and exits with status 0, after -f and -w have already been applied.
      // Example: "-f daten.txt" sets the error-disable flag, then fails the -w check below and
      // prints the usage.
      cmd = parser.parse(cliOptions, args);
      // Option Fehlerabschaltung
      if (cmd.hasOption("f")) {
        headless = true;
        session.getSettings().setDisableErrors(true);
      }
      // Option Wirtschaftsjahr
      if (cmd.hasOption("w")) {
        headless = true;
        try {
          // A NumberFormatException from building the fiscal year exits with status 1.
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
      // -f or -h without -w lands here. A plain file name leaves headless false and passes.
      if (headless && !cmd.hasOption("w")) {
        throw new ParseException(
            "Bitte geben Sie mindestens das Wirtschaftsjahr an um den parametrisierten Aufruf zu starten");
      }
    } catch (ParseException pe) {
      Logger.debug(pe.getMessage());
      usage();
    }
  }

  /**
   * Ends with exit status 0, even when reached through a parse error.
   */
  private static void usage() {
    headless = true;
    final HelpFormatter formatter = new HelpFormatter();
    formatter.printHelp("java -jar WinPlausi [OPTIONS] [FILENAME]", cliOptions);
    WinPlausiCloser.exit(0);
  }

  /**
   * Uses the same path rules as batch mode: only the first leftover argument counts, -d puts the
   * work directory and a slash in front, a bare name gets "./", and a name containing '/', '\' or
   * ':' is kept as given. Unlike batch mode, -d does not set headless here.
   */
  static void getFileInfoFromCommandLine(CommandLine cmd) {
    final List<String> leftOverArgs = cmd.getArgList();
    cmdLineFile = "";
    if (!leftOverArgs.isEmpty()) {
      // Option Arbeitsverzeichnis
      if (cmd.hasOption("d")) {
        cmdLineFile = session.getSettings().getWorkDirectory();
        cmdLineFile += "/";
      } else if (!leftOverArgs.get(0).contains("/") && !leftOverArgs.get(0).contains("\\")
          && !leftOverArgs.get(0).contains(":")) {
        cmdLineFile = "./";
      }
      cmdLineFile += leftOverArgs.get(0);
    } else if (cmd.hasOption("d")) {
      // -d without a file name asks for exit status 1 without printing the usage.
      Logger.debug("Bitte geben Sie eine Datei zur Prüfung an");
      WinPlausiCloser.exit(1);
    }
  }

  /**
   * Starten und Windowdarstellung ermöglichen
   *
   * @param args
   *                - Kommandozeilen Argumente
   */
  public void startGui(String args[]) {

    // The options must be created before they are parsed.
    createOptions();
    parseOptions(args);

    // Splashscreen
    splashScreen = (WinPlausiSplashScreen) context.getBean("splashScreen");
    splashScreen.setDomainFlags(session.isFsnSession(), session.isFisSession());
    // Starte Splash
    splashScreen.showSplashScreen();
    try {
      // Blocks the calling thread for SPLASH_SCREEN_DURATION. An interrupt only shows an error
      // dialog, and startup continues.
      Thread.sleep(WinPlausiConstants.Ui.SPLASH_SCREEN_DURATION);
    } catch (InterruptedException e1) {
      MessageDialogService messageDialogService = (MessageDialogService) context.getBean("messageDialogService");
      messageDialogService.showError("Fehler", "Ein Systemfehler ist aufgetreten");
    }
    // Splash beenden
    splashScreen.closeSplashScreen();

    boolean newVersion = false;
    // Versionsprüfung
    try {
      // The versions are compared ignoring case, and the stored version is then updated. On an
      // IOException newVersion stays false, so the version alone does not bring up the EULA.
      final String currentVersion = session.getCurrentVersion();
      newVersion = !currentVersion.equalsIgnoreCase(session.getSettings().getVersion());
      session.getSettings().setVersion(currentVersion);
    } catch (IOException ioe) {
      // Wenn die Version nicht ermittelt werden kann oder es nicht geschrieben werden kann,
      // wird keine EULA angezeigt.
    }

    File file = new File(".");
    try {
      // The execution path is set in its own try block, so a failed version check does not skip
      // it; a failure here is ignored.
      session.getSettings().setExecutionPath(file.getCanonicalPath());
    } catch (IOException e) {
    }

    // The EULA window appears when the EULA is not yet accepted or the version has changed;
    // otherwise the main window appears.
    if (session.getSettings().isEulaAccepted() && !newVersion) {
      showMainWindow();
    } else {
      eulaWindow = (EulaWindow) context.getBean("eulaWindow");
      eulaWindow.show();
    }
  }

  public void showMainWindow() {
    // Starte Hauptfenster
    mainWindow.showMainWindow();
    // Wenn Benutzer keine Zugriffsrechte besitzt wird eine Fehlermeldung ausgegeben
    if (!session.getSettings().isWorkDirectoryWritable()) {
      // The user is only told to pick another work directory; startup goes on.
      JOptionPane.showMessageDialog(null,
          String.format("In dem Verzeichnis %s haben Sie kein Schreibrecht.\n "
              + "Bitte wählen Sie unter Einstellungen ein anderes Arbeitsverzeichnis aus!",
              session.getSettings().getWorkDirectory()),
          "Ungültiges Arbeitsverzeichnis", JOptionPane.ERROR_MESSAGE);
    }
    // Prüfe, ob ein Eigabeparameter einen Dateinamen enthält, der geöffnet werden soll
    if (cmdLineFile != null && cmdLineFile.trim().length() > 0) {
      // A non-blank command-line path is opened directly; otherwise the file chooser is shown.
      // Both paths then call checkForUnusedVariables.
      FileChooserService fileChooserService = context.getBean(FileChooserService.class);
      fileChooserService.openWinPlausiFile(cmdLineFile);
      mainWindow.checkForUnusedVariables();
    }
    // Wenn keine Datei übergeben wurde wird der Dateichooser geöffnet
    else {
      // Dateichooser öffnen.
      FileChooserService fileChooserService = context.getBean(FileChooserService.class);
      fileChooserService.openPlausiFileChooser();
      mainWindow.checkForUnusedVariables();
    }
  }

}
