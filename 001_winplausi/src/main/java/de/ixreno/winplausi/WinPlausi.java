/*
 * Entry point that builds the Spring context, reads the session bean and sends the run either to
 * the Swing GUI or to batch mode. While the context starts and a first pass over the command line
 * runs, standard output goes to a file; it is restored afterwards. This first pass only chooses
 * the mode: any of -f, -w or -h forces batch mode, and so does a context without the active
 * profile "gui". The chosen path, WinPlausiGui or WinPlausiBatch, then parses the same arguments
 * again itself.
 */
package de.ixreno.winplausi;

import de.ixreno.winplausi.core.model.WinPlausiSession;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * WinPlausi.
 *
 * <h2>Benutzung</h2>
 *
 * <pre>
 * java -jar WinPlausi -w [Jahr] {-f} {Dateiname mit Pfad} Mit dem Schalter f wird die Fehlerabschaltung aktiviert. 
 * </pre>
 *
 */
public class WinPlausi {
    private static String cmdLineFile;
    private static ApplicationContext context;
    private static WinPlausiGui application;
    private static WinPlausiSession session;
    /**
     * Set to true by parseOptions when -f, -w or -h is given, and false otherwise.
     */
    private static boolean headless = false;

    public static WinPlausiSession getSession() {
	return session;
    }

    /**
     * Program an den Start bringen!
     *
     * @param args
     *            the command line arguments
     */
    public static void main(String args[]) {

	// Both original streams are kept so they can be put back once the redirection below is over.
	final PrintStream err = System.err;
	final PrintStream out = System.out;
	PrintStream fileOut = null;
	try {
	    // Output from context startup and option parsing goes to this file. If the file cannot be
	    // opened, the stack trace is printed and output stays on the console.
	    fileOut = new PrintStream(new FileOutputStream("d:\\Temp\\output.txt"));
	    System.setOut(fileOut);
	} catch (FileNotFoundException e) {
	    e.printStackTrace();

	}
	context = new ClassPathXmlApplicationContext("classpath:app-config.xml");
	// Session
	session = context.getBean(WinPlausiSession.class);
	createOptions();
	parseOptions(args);

	// Console output is restored before any GUI or batch work starts. The file stream is closed
	// only if it was opened.
	System.setOut(out);
	System.setErr(err);
	if (fileOut != null) {
	    fileOut.close();
	}

	// Example: with the gui profile and the single argument daten.txt, the GUI starts; adding -w
	// 2012 sends the run to batch mode instead.
	if (hasGuiProfile() && !headless) {
	    Locale.setDefault(Locale.GERMAN);
	    application = new WinPlausiGui(session, context);
	    application.startGui(args);
	} else {
	    // Batch mode creates its own application context and session rather than reusing the ones
	    // built here.
	    new WinPlausiBatch().execute(args);
	}
    }

    private static Options cliOptions = null;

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
     * A parse error is printed to standard output, which at this point is the redirected file when
     * it could be opened. headless then keeps its earlier value.
     */
    private static void parseOptions(String args[]) {
	CommandLine cmd = null;
	CommandLineParser parser = new DefaultParser();
	try {
	    cmd = parser.parse(cliOptions, args);
	    // Option Fehlerabschaltung
	    if (cmd.hasOption("f")) {
		headless = true;
	    }
	    // Option Wirtschaftsjahr
	    if (cmd.hasOption("w")) {
		headless = true;
	    }
	    if (cmd.hasOption("h")) {
		headless = true;
	    }
	} catch (ParseException e) {
	    System.out.println(e.getMessage());
	}
    }

    private static boolean hasGuiProfile() {
	List<String> profiles = Arrays.asList(context.getEnvironment().getActiveProfiles());
	return profiles.contains("gui");
    }

    /**
     * Returns the file path worked out by WinPlausiGui's own option parsing, not a field of this
     * class.
     */
    public static String getCmdLineFile() {
	return WinPlausiGui.cmdLineFile;
    }

    /**
     * Liefert den Bean-Container.
     *
     * @return den Springcontext als ApplicationContext
     */
    public static ApplicationContext getContext() {
	// Null until main has created the context.
	return context;
    }

}
