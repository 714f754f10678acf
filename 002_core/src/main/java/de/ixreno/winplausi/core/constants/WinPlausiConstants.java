/*
 * Central store of fixed values that the rest of the program reads: time factors, separators and
 * path pieces, property keys, command-line option letters, file extensions, German user texts,
 * HTML fragments, fonts, window sizes and variable ids. The outer class holds general values, and
 * the nested classes group them by where they are used: Ui, Error, Html, Menu, Statistics and
 * VariablenPlan. Nothing here runs beyond field initializers and private constructors, so there is
 * no call order to keep, and callers read the static fields directly. Most fields are compile-time
 * constants that javac copies into the classes that read them. Others are built when the class is
 * first initialized, such as the config paths, the fonts and the arrays and lists.
 */
package de.ixreno.winplausi.core.constants;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

/**
 * Declared final with a private constructor, so it can be neither subclassed nor instantiated.
 * Every member is static and is reached as WinPlausiConstants.NAME, or through a nested class as
 * in WinPlausiConstants.Ui.NAME.
 */
public final class WinPlausiConstants {

    /**
     * Private, so no instance can be created from outside the class, and nothing in this file
     * calls it.
     */
    private WinPlausiConstants() {
    }

    /**
     * Multiply a count of seconds by this to get milliseconds, so 5 seconds times 1000 gives 5000.
     */
    public static final int SECONDS_TO_MILLIS = 1000;
    /**
     * Equals 60 seconds times 1000, so 2 minutes times 60000 gives 120000. An int product passes
     * Integer.MAX_VALUE after about 35791 minutes, so longer spans need long arithmetic.
     */
    public static final int MINUTES_TO_MILLIS = 60000;
    /**
     * Charset name as text, for APIs that take a name rather than a Charset object. Java requires
     * every platform to support UTF-8, so a lookup by this name does not fail.
     */
    public static final String UTF_8 = "UTF-8";

    // Spring Context Identifier
    public static final String MAIN_WINDOW = "mainWindow";
    /**
     * Like MAIN_WINDOW, these are plain names whose text has to match the ids in the Spring
     * context. The compiler cannot check that, so a mismatch only shows when the lookup runs.
     */
    public static final String SPLASH_SCREEN = "splashScreen";
    public static final String MESSAGE_DIALOG_SERVICE = "messageDialogService";

    // String constants
    public static final String DOT_STRING = ".";
    /**
     * Separator strings. Passed to String.split they are read as a regex, which changes nothing
     * for comma, semicolon, colon and hyphen, but not for DOT_STRING, where REGEX_DOT below is
     * needed.
     */
    public static final String COMMA_STRING = ",";
    public static final String SEMICOLON_STRING = ";";
    public static final String COLON_STRING = ":";
    public static final String EMPTY_STRING = "";
    public static final String HYPHEN_STRING = "-";
    /**
     * The digit zero as a String, apart from the int NUMBER_ZERO further down.
     */
    public static final String ZERO = "0";

    /**
     * Holds the regex text \, in which the backslash quotes the comma. A comma has no special
     * meaning in a regex, so this splits the same way as COMMA_STRING.
     */
    public static final String REGEX_COMMA = "\\,";
    /**
     * Escaped dot for String.split and other regex methods. "1.5".split(REGEX_DOT) gives ["1",
     * "5"], while an unescaped "." matches every character, so "1.5".split(".") gives an empty
     * array.
     */
    public static final String REGEX_DOT = "\\.";
    public static final String TAB = "\t";
    /**
     * Line feed only. CR_NL further down adds the carriage return, and Ui.NEW_LINE holds the same
     * single character.
     */
    public static final String NL = "\n";

    // Command/Menu strings
    public static final String CUT = "Cut";
    /**
     * With CUT above, these are English command names, kept apart from the German menu captions in
     * Menu such as MENU_ITEM_PASTE.
     */
    public static final String PASTE = "Paste";
    public static final String COPY = "Copy";

    public static final String EULA_WINDOW = "eulaWindow";
    /**
     * Lower-case yes answers that match the J(a) hint in HEADLESS_EULA_CONFIRM_STRING.
     * String.equals is case-sensitive, so an input of "J" equals neither value unless it is
     * lowered first.
     */
    public static final String J = "j";
    public static final String JA = "ja";
    public static final String BETRIEB_SERVICE = "betriebService";
    public static final String WIN_PLAUSI_FILE_SERVICE = "winPlausiFileService";

    public static final String DOT_SLASH = "./";
    public static final String SLASH = "/";
    public static final int VERSION_OFFSET = 3;
    /**
     * A single backslash character, written as two in the source because the backslash starts
     * escapes in Java literals.
     */
    public static final String BACKSLASH = "\\";
    public static final String GUI = "gui";
    /**
     * Program names of the three variants, which go with the session types below. WinPlausi pairs
     * with LDW, since CONFIG_FILE_LDW names WinPlausi.properties and Ui.TITLE_MAIN_WINDOW_LDW is
     * "WinPlausi".
     */
    public static final String WINPLAUSI = "WinPlausi";
    public static final String FSNPLAUSI = "FsnPlausi";
    public static final String FISPLAUSI = "FisPlausi";
    public static final String SESSION_TYPE_FSN = "FSN";
    public static final String SESSION_TYPE_LDW = "LDW";
    public static final String SESSION_TYPE_FIS = "FIS";

    /**
     * Spring Auswahl der XML-Datei
     */
    public static final String CONTEXT_FILE = "classpath:app-config.xml";

    public static final String ICON_PATH_WINPLAUSI = "/images/bml.png";
    public static final String ICON_PATH_BROWSE = "/images/Open.gif";
    public static final String HELP_FILE_NAME = "Hilfe.pdf";

    // Config file
    public static final String CONFIG_FILE_LDW = System.getProperty("user.home") + "/.plausi/WinPlausi.properties";
    /**
     * Like CONFIG_FILE_LDW above, built from the user.home system property when the class
     * initializes. These are therefore not compile-time constants and are not inlined into
     * callers. With user.home set to /u, this one becomes /u/.plausi/FsnPlausi.properties. The
     * three files share the .plausi folder and differ only in file name.
     */
    public static final String CONFIG_FILE_FSN = System.getProperty("user.home") + "/.plausi/FsnPlausi.properties";
    public static final String CONFIG_FILE_FIS = System.getProperty("user.home") + "/.plausi/FisPlausi.properties";
    /**
     * Property keys. All of them except PROP_SHOW_RESULTS_IN_WINDOW carry the winplausi. prefix,
     * and PROP_FROM_CELL_ONLY is PROP_AUTOCALCULATE's key extended by .fromCellOnly.
     */
    public static final String PROP_WHOLE_CATALOGUE = "winplausi.wholecatalogue";
    public static final String PROP_DISABLE_ERRORS = "winplausi.disableerrors";
    public static final String PROP_FISCAL_YEAR = "winplausi.fiscalyear";
    public static final String PROP_WORKDIR = "winplausi.workdir";
    public static final String PROP_PDFDIR = "winplausi.pdfdir";
    public static final String PROP_VERSION = "winplausi.version";
    public static final String PROP_PATH = "winplausi.path";
    public static final String PROP_EULA = "winplausi.eulaaccepted";
    public static final String PROP_AUTOCALCULATE = "winplausi.autoCalculate";
    public static final String PROP_FROM_CELL_ONLY = "winplausi.autoCalculate.fromCellOnly";
    public static final String PROP_SHOW_RESULTS_IN_WINDOW = "showResultsInWindow";
    public static final String EULA_FILE = "eula.txt";

    // Command line parameters
    public static final String CLI_DESCRIPTION_HELP = "Zeige diese Liste.";
    /**
     * Description texts that go with the option letters below. The -w text names its own letter,
     * and -f goes with CLI_DESCRIPTION_ERROR_DEACTIVATION.
     */
    public static final String CLI_DESCRIPTION_FISCAL_YEAR = "Wirtschaftsjahr im Format yyyy. Beispiel: -w 2012";
    public static final String CLI_DESCRIPTION_ERROR_DEACTIVATION = "FehlerAbschaltung";
    public static final String CLI_DESCRIPTION_WORK_DIR = "Nimmt das aktuell konfigurierte Arbeitsverzeichnis als Basis der zu prüfenden Datei";
    /**
     * Usage text in which square brackets mark both [OPTIONS] and [FILENAME] as optional.
     */
    public static final String CLI_USAGE_COMMAND = "java -jar WinPlausi [OPTIONS] [FILENAME]";
    /**
     * Option names are single letters without the leading hyphen. Each one differs from the
     * others, as w, h, f and d do, so a parser can tell them apart.
     */
    public static final String CLI_OPTION_FISCAL_YEAR = "w";
    public static final String CLI_OPTION_HELP = "h";
    public static final String CLI_OPTION_ERROR_DEACTIVATION = "f";
    public static final String CLI_OPTION_WORK_DIR = "d";

    // ---------------------
    // Datei-/Verzeichnis-Filter
    // ---------------------
    public static final String CSV_DELIMITER = ";";
    public static final String CSV_FILE_FILTER_DESCRIPTION = "CSV-Dateien (*.csv)";
    public static final String DIRECTORY_FILTER_DESCRIPTION = "Verzeichnisse";
    /**
     * Extension without the dot, in lower and upper case. The derived extensions below put
     * DOT_STRING in front, so CSV_FILE_EXTENSION is ".csv" and CSV_FILE_EXTENSION_CAP is ".CSV".
     * Checking both covers only those two spellings, not mixed case such as ".Csv".
     */
    public static final String CSV_FILE_FILTER = "csv";
    public static final String CSV_FILE_FILTER_CAP = "CSV";
    public static final String CSV_FILE_EXTENSION = DOT_STRING + CSV_FILE_FILTER;
    public static final String CSV_FILE_EXTENSION_CAP = DOT_STRING + CSV_FILE_FILTER_CAP;

    //als arbeitsverzeichnis nicht erlaubte unterverzeichnisse von c-laufwerk
    public static final String EXCLUDED_AS_WORKDIR_PATTERN = "^C:(.*)Program Files(.*)||^C:(.*)Windows(.*)||^C:(.*)Programme(.*)";

    //Pattern zum identifizieren von Verzeichnissen auf dem C-Laufwerk
    public static final String DIR_C_PATTERN = "^C:(.*)";

    //explizit als Arbeitsverzeichnis erlaubte unterverzeichnisse von C-Laufwerk
    public static final String ALLOWED_AS_WORKDIR_IN_C_PATTERN = "^C:(.*)Users(.*)||^C:(.*)Benutzer||^C:(.*)winplausi||^C:(.*)Winplausi";

    public static final String PDF_FILE_FILTER_DESCRIPTION = "PDF-Dateien (*.csv)";
    public static final String PDF_FILE_FILTER = "pdf";
    public static final String PDF_FILE_FILTER_CAP = "PDF";
    /**
     * Same scheme as CSV: ".pdf" and ".PDF", each built from DOT_STRING plus the bare extension.
     */
    public static final String PDF_FILE_EXTENSION = DOT_STRING + PDF_FILE_FILTER;
    public static final String PDF_FILE_EXTENSION_CAP = DOT_STRING + PDF_FILE_FILTER_CAP;

    // ---------------------
    // Fehler-Datei
    // ---------------------
    public static final String ERROR_FILE_EXTENSION = ".pcp";
    public static final String HTML_FILE_EXTENSION = ".html";
    /**
     * Unlike the CSV and PDF groups, the error and statistics extension constants hold the dot
     * themselves, the filter constants hold the bare word, and neither group has an upper-case
     * form.
     */
    public static final String ERROR_FILE_FILTER_DESCRIPTION = "Fehlerdateien (*.pcp)";
    public static final String ERROR_FILE_FILTER = "pcp";

    // ---------------------
    // Statistik-Dateien
    // ---------------------
    public static final String STATISTICS_FILE_EXTENSION = ".log";
    public static final String STATISTICS_FILE_FILTER_DESCRIPTION = "Statistikdateien (*.log)";
    public static final String STATISTICS_FILE_FILTER = "log";

    // ---------------------
    // Symbole
    // ---------------------
    public static final char SPACE = ' ';
    /**
     * char forms of the dot and comma, next to the String forms above. For example,
     * "1,5".replace(COMMA, DOT) gives "1.5".
     */
    public static final char DOT = '.';
    public static final char COMMA = ',';

    // ---------------------
    // Temporäre Strings, die bei der Aufbereitung der Fehlermeldungen durch HTML-Tags ersetzt werden
    // ---------------------
    public static final String TEMP_BREAK = "{break}";
    /**
     * Placeholders in curly braces, each with an HTML counterpart in the nested Html class, such
     * as NBSP "&nbsp;" for TEMP_NBSP and HTML_LINE_BREAK for TEMP_BREAK.
     */
    public static final String TEMP_NBSP = "{nbsp}";
    /**
     * Expands to "{nbsp}{nbsp}{nbsp}{nbsp}", four placeholders that give four non-breaking spaces
     * once each {nbsp} is replaced.
     */
    public static final String FOUR_TEMP_NBSP = TEMP_NBSP + TEMP_NBSP + TEMP_NBSP + TEMP_NBSP;
    public static final String TEMP_START_BOLD = "{startBold}";
    public static final String TEMP_END_BOLD = "{endBold}";
    /**
     * The three color openers all close with the single TEMP_END_COLOR. In the same way,
     * Html.START_RED, START_GREEN and START_BLUE each open a span that END_COLOR "</span>" closes.
     */
    public static final String TEMP_START_RED = "{startRed}";
    public static final String TEMP_START_GREEN = "{startGreen}";
    public static final String TEMP_START_BLUE = "{startBlue}";
    public static final String TEMP_END_COLOR = "{endColor}";
    public static final String BEDINGUNG = "BEDINGUNG";
    /**
     * Expands to "{startBold}BEDINGUNG{endBold}{nbsp}", the word in bold followed by one
     * placeholder space.
     */
    public static final String BEDINGUNG_BOLD = TEMP_START_BOLD + BEDINGUNG + TEMP_END_BOLD + TEMP_NBSP;
    /**
     * Starts with a space, so appending it to a word keeps the two apart.
     */
    public static final String NICHT_ERFUELLT = " nicht erfuellt";
    public static final String PIPE = "|";
    public static final String A = "A";
    public static final String V = "V";
    public static final String B = "B";
    /**
     * Carriage return plus line feed, whereas NL is a bare line feed.
     */
    public static final String CR_NL = "\r\n";
    /**
     * A one-space String, while SPACE above is the char form.
     */
    public static final String BLANC = " ";
    public static final String CLOSING_ROUND_BRACKET = ")";
    public static final String OPENING_ROUND_BRACKET = "(";

    // ---------------------
    // Sonstige Konstanten
    // ---------------------
    public static final int PROGRESS_DOT_COUNT_PER_LINE = 100;
    public static final int EDITOR_LINE_LENGTH = 80;
    public static final String ABFRAGE = "ABFRAGE";
    public static final String BETRIEB = "BETRIEB";
    /**
     * Console prompt whose bracketed [Nein] marks No as the default. Its J(a) hint matches the J
     * and JA values above.
     */
    public static final String HEADLESS_EULA_CONFIRM_STRING = "Akzeptieren? (J(a)/N(ein))[Nein]: ";
    public static final String HEADLESS_NO_FILE_PROVIDED_STRING = "Bitte geben Sie eine Datei zur Prüfung an";
    public static final int NUMBER_ZERO = 0;
    public static final int NUMBER_ONE = 1;
    public static final int NUMBER_TWO = 2;
    public static final int NUMBER_THREE = 3;
    public static final int NUMBER_FOUR = 4;
    public static final int NUMBER_FIVE = 5;
    public static final int NUMBER_SIX = 6;
    public static final int EXP_BST_LENGTH = 3;
    public static final int EXP_LAND_LENGTH = 3;
    public static final int EXP_BNR_LENGTH = 6;
    public static final int ERROR_CODE_TOTAL_LENGTH = 8;
    public static final int ERROR_CODE_INTEGER_LENGTH = 4;
    public static final int ERROR_CODE_DECIMAL_LENGTH = 3;

    // Actions
    public static final int CUT_COPY_ACTION_ID = 1001;

    /**
     * Holds constants only; not meant to be instantiated.
     */
    public static class Ui {

        private Ui() {
        }

        /**
         * Short labels. COL_TITLE_BUCHSTELLE and COL_TITLE_BETRIEBSNUMMER further down use the
         * mixed-case "Bst" and "Bnr" instead.
         */
        public static final String BST_LABEL = "BST";
        public static final String BNR_LABEL = "BNR";

        // Window/Dialog/Component size parameters
        public static final int INITIAL_WIDTH_BETRIEBSKENNUNG = 400;
        /**
         * Initial sizes as width and height pairs, such as 400 by 300 for the Betriebskennung
         * window and 800 by 600 for the main window.
         */
        public static final int INITIAL_HEIGHT_BETRIEBSKENNUNG = 300;
        public static final int INITIAL_WIDTH_MAINWINDOW = 800;
        public static final int INITIAL_HEIGHT_MAINWINDOW = 600;
        public static final int INITIAL_WIDTH_SPLASHSCREEN = 600;
        public static final int INITIAL_HEIGHT_SPLASHSCREEN = 300;
        /**
         * The about window takes the splash screen's size by reference, so changing
         * INITIAL_WIDTH_SPLASHSCREEN from 600 also changes this width.
         */
        public static final int INITIAL_WIDTH_ABOUTWINDOW = INITIAL_WIDTH_SPLASHSCREEN;
        public static final int INITIAL_HEIGHT_ABOUTWINDOW = INITIAL_HEIGHT_SPLASHSCREEN;
        public static final int INITIAL_WIDTH_SETTINGSWINDOW = 300;
        public static final int INITIAL_HEIGHT_SETTINGSWINDOW = 600;
        public static final int INITIAL_WIDTH_BUTTONS = 20;
        public static final int INITIAL_HEIGHT_BUTTONS = 20;
        public static final int INITIAL_WIDTH_PAGESELECTION = 350;
        public static final int INITIAL_HEIGHT_PAGESELECTION = 10;
        public static final int INITIAL_WIDTH_WORKDIRBOX = 180;
        public static final int INITIAL_WIDTH_ROWNUMBER_COLUMN = 50;
        public static final int INITIAL_WIDTH_FISCAL_YEAR_SPINNER = 100;
        public static final int INITIAL_WIDTH_SEARCHLABELS = 40;
        public static final int INITIAL_WIDTH_SEARCHFIELDS = 80;
        public static final int INITIAL_HEIGHT_SEARCHFIELDS = 20;

        /**
         * NEW_LINE and EMPTY_STRING repeat outer constants. Inside Ui, the simple name
         * EMPTY_STRING refers to Ui.EMPTY_STRING, which hides the outer field of that name.
         */
        public static final String NEW_LINE = "\n";
        public static final String DOUBLE_BLANC = "  ";
        public static final String EMPTY_STRING = "";

        // ---------------------
        // Dialoge
        // ---------------------
        public static final String OVERWRITE_DIALOG_MESSAGE = "Die angegebene Datei ist bereits vorhanden. Überschreiben?";
        public static final String OVERWRITE_DIALOG_TITLE = "Überschreiben?";
        public static final String CONFIRM_DELETE_DIALOG_MESSAGE = "Sollen die ausgewählten Betriebe wirklich gelöscht werden?";
        public static final String CONFIRM_DELETE_DIALOG_TITLE = "Betriebe löschen?";
        public static final String FIRM_OVERWRITE_DIALOG_MESSAGE = "Evtl. gleiche Betriebe werden überschrieben. Fortfahren?";
        public static final String FIRM_OVERWRITE_DIALOG_TITLE = "Importieren";
        public static final String SAVE_CHANGES_DIALOG_MESSAGE = "Möchten Sie die Änderungen speichern?";
        public static final String SAVE_CHANGES_DIALOG_TITLE = "Änderungen speichern?";
        public static final String SAVE_VORJAHR_DIALOG_MESSAGE = "Möchten Sie die Übernahme der Vorjahresdaten speichern?";
        /**
         * Starts with <HTML>, which Swing components treat as HTML in any letter case. That is why
         * the <br> tags break lines and the warning sentence shows in bold red, and without the
         * prefix the tags would appear as plain text.
         */
        public static final String CLOSE_FILE_WITHOUT_SAVE = "<HTML>" + "Die Datei konnte nicht gespeichert werden, da die Datei<br>"
                + "oder das Arbeitsverzeichnis schreibgeschützt sind.<br>"
                + "Wählen Sie bitte einen anderen Speicherort aus!<br>" + "<b><font color=red>"
                + "Wenn Sie mit \"Ja\" bestätigen, gehen alle Änderungen verloren!"
                + "</font></b><br>" + "Wollen Sie die Datei trotzdem schliessen?";
        public static final String TITLE_ERROR_CLOSE_FILE = "Fehler beim Speichern";
        /**
         * Built by joining many literals. Because every part is a literal, javac folds the whole
         * expression into one compile-time constant string.
         */
        public static final String SAVE_VORJAHR_DIALOG_TEXT = "<HTML>" + "Bitte beachten Sie, dass bei einer Speicherung die "
                + "verwendete CSV-Datei überschrieben wird. <br/><font color=\"#FF0000\">"
                + "Es wird daher empfohlen, diese Datei vor der Nutzung der Funktion "
                + "„Vorjahresdaten“ mit einem <br/>neuen Namen fÜr das aktuelle "
                + "Wirtschaftsjahr zu speichern (z. B. Über die MenÜpunkte „Datei“ <br/>"
                + "und „Speichern unter“). </font>Bei einer Übernahme der Vorjahresdaten "
                + "werden in allen Tabellen, <br/>welche Angaben fÜr das Geschäfts- "
                + "und Vorjahr (V10, V11, V21, V25, V28, V37, V38, V39) <br/>enthalten "
                + "oder Anfangs- und Endbestände (V31, V32, V50, V51), die Werte "
                + "entsprechend verschoben. <br/>Alle anderen Angaben in den Spalten "
                + "dieser Tabellen (außer bei V39) und in den verbleibenden <br/>Tabellen "
                + "(V12, V30, V40, V41, V42, V60, V62, V70, V80, V81) werden gelöscht. "
                + "Bei der Verwendung <br/>der Funktion „Vorjahresdaten“ werden "
                + "automatisch fÜr alle Betriebe in einer CSV-Datei die <br/>Angaben "
                + "entsprechend geändert.</HTML>";
        public static final String VARIABLES_NOT_USED_TEXT = "Folgende Variablen gibt es im Variableplan nicht mehr:";
        public static final String DO_NOT_USE_VARIABLES_TEXT = "Bitte verwenden Sie diese Variablen nicht mehr.\nDie Variablen wurden aus der Datei entfernt.";
        /**
         * Concerns the same rows 2810 to 2839 that MESSAGE_WRONG_COLUMN below describes.
         */
        public static final String VARIABLE_2810_2839_TEXT = "Folgende Zeilen dürfen in der dritten Spalte keinen Wert enthalten:";
        public static final String VARIABLE_MOVED_TEXT = "Der Wert wurde in die zweite Spalte verschoben.";
        public static final String FILE_NOT_SAVED_TEXT = "Die Datei konnte nicht gespeichert werden.";
        public static final String SAVE_VORJAHR_DIALOG_TITLE = "Vorjahresdaten";


        public static final int WINDOW_SIZE_REDUCER = 60;
        public static final int ADDITIONAL_FONT_METRICS_HEIGHT = 10;
        /**
         * Zoom bounds. 1 means no scaling, MIN_SCALE is 0.2, one fifth, and MAX_SCALE is 5, so
         * DEFAULT_SCALE lies between them.
         */
        public static final double DEFAULT_SCALE = 1;
        public static final double MIN_SCALE = .20;
        public static final double MAX_SCALE = 5;


        // ---------------------
        // Meldungen
        // ---------------------
        public static final String NO_FIRM_SELECTED_DIALOG_MESSAGE = "Bitte wählen Sie einen Betrieb";
        public static final String TITLE_NO_FIRM_SELECTED_DIALOG = "Kein Betrieb ausgewählt";
        public static final String NO_FIRM_TO_IMPORT_DIALOG_MESSAGE = "In der angegebenen Datei sind keine importierbaren Betriebe vorhanden.";
        public static final String TITLE_NO_FIRM_TO_IMPORT_DIALOG = "Kein Betrieb gefunden";
        public static final String TITLE_ENABLE_WHOLE_CATALOGUE = "Variable nicht in Ansicht";
        /**
         * Not a compile-time constant, because the line.separator property is read once when Ui
         * initializes. It puts \r\n between the two sentences on Windows and \n elsewhere.
         */
        public static final String MESSAGE_ENABLE_WHOLE_CATALOGUE = "Um dieses Feld anzuzeigen, wechseln Sie bitte in die Vollansicht (Ganzer Katalog). "
                + System.getProperty("line.separator")
                + "Die Anzeige kann nicht erfolgen, wenn dieses Feld in dem von Ihnen gewählten Wirtschaftsjahr nicht existiert!";
        public static final String TITLE_WRONG_COLUMN = "Eintrag in falscher Spalte";
        /**
         * Joins the sentences with the char '\n', which is appended as that character. Unlike
         * line.separator above, this always gives a bare line feed.
         */
        public static final String MESSAGE_WRONG_COLUMN = "Für die Zeilen 2810 bis 2839 werden keine Werte in Spalte 3 eingetragen."
                + '\n' + "Tragen Sie die Werte in Zukunft immer in Spalte 2 ein."
                + '\n' + "Addieren Sie diese ggf. mit den bereits in Spalte 2 eingetragenen Werten.";
        public static final String TITLE_FILE_ALREADY_OPENED = "DateiprÜfung";
        public static final String MESSAGE_FILE_ALREADY_OPENED = "Es ist bereits eine Datei geöffnet. "
                + "Um eine Dateiprüfung durchzuführen, schliessen Sie diese Datei bitte.";

        // ---------------------
        // Labels/Orte
        // ---------------------
        public static final String LABEL_BUCHSTELLE = "Buchstelle";
        public static final String LABEL_LAND = "Land";
        public static final String LABEL_BETRIEBSNUMMER = "Betriebsnummer";
        public static final String LABEL_BETRIEBSART = "Betriebsart";
        public static final String LABEL_RECHTSFORM = "Rechtsform";
        public static final String LABEL_OK = "Ok";
        public static final String LABEL_CANCEL = "Abbruch";
        public static final String LABEL_CLOSE = "Schliessen";
        public static final String LABEL_FORWARD = ">>";
        public static final String LABEL_BACKWARD = "<<";
        public static final String LABEL_PRINT = "Drucken";
        public static final String LABEL_PRINT_PORTRAIT = "Hochformat drucken";
        public static final String LABEL_PRINT_LANDSCAPE = "Querformat drucken";
        public static final String TEXT_PRINT_LANDSCAPE = " (Bitte im Querformat drucken!)";
        public static final String LABEL_NOT_PRINTED = " ist leer / wird nicht gedruckt";
        public static final String LABEL_PRINT_PREVIEW = "Voransicht";
        public static final String LABEL_PRINT_PREVIEW_NEW = "Voransicht neu";
        public static final String LABEL_PRINT_ERRORS = "Fehler drucken";
        public static final String LABEL_ZOOM = "Zoom";
        public static final String LABEL_NEW = "Neu";
        public static final String LABEL_CHANGE = "Ändern";
        public static final String LABEL_DELETE = "Löschen";
        public static final String LABEL_EXPORT = "Exportieren";
        public static final String LABEL_IMPORT = "Importieren";
        public static final String LABEL_HELP = "Hilfe";
        public static final String LABEL_WALDBESITZART = "Waldbesitzart";
        /**
         * The fiscal-year label differs by variant: FSN uses "Forstwirtschaftsjahr" and LDW uses
         * "Kalender-/ Wirtschaftsjahr".
         */
        public static final String LABEL_FSN_FISCAL_YEAR = "Forstwirtschaftsjahr";
        public static final String LABEL_LDW_FISCAL_YEAR = "Kalender-/ Wirtschaftsjahr";
        public static final String LABEL_DISABLE_ERRORS = "Fehlerabschaltung";
        public static final String LABEL_WHOLE_CATALOGUE = "Ganzer Katalog";
        public static final String LABEL_AUTO_CALCULATE = "auto. Berechnung";
        public static final String LABEL_SHOW_RESULTS_IN_WINDOW = "Ergebnisse der Plausi in eigenem Fenster";
        public static final String LABEL_FROM_CELL_ONLY = "Nur mit dieser Zelle";
        public static final String LABEL_WORK_DIR = "Arbeitsverzeichnis";
        public static final String LABEL_PDF_DIR = "PDF-Verzeichnis";
        public static final String LABEL_ALL = "Alle";
        public static final String LABEL_NONE = "Keine";
        public static final String LABEL_SETUP = "Setup";
        public static final String LABEL_ACCEPT = "Akzeptieren";
        public static final String LABEL_DECLINE = "Ablehnen";
        /**
         * Opens <html> and ends with <br/>, so any text joined onto it starts on the next line of
         * the label.
         */
        public static final String LABEL_PRINT_ERRORS_MAIN_TEXT = "<html>Drucken der Fehlermeldungen aus <br/>";
        public static final String LABEL_PRINT_ERRORS_ADD_PAGEBREAK = "Seitenumbruch für den nächsten Betrieb";

        // ---------------------
        // Titles
        // ---------------------
        public static final String TITLE_SAVE_DIALOG = "Datei speichern";
        public static final String TITLE_SAVE_AS_DIALOG = "Datei speichern unter...";
        public static final String TITLE_OPEN_DIALOG = "Datei öffnen";
        public static final String TITLE_EXPORT_DIALOG = "Exportieren";
        public static final String TITLE_IMPORT_DIALOG = "Importieren";
        public static final String TITLE_OPEN_ERRORFILE_DIALOG = "Fehlerdatei öffnen";
        public static final String TITLE_OPEN_STATISTICSFILE_DIALOG = "Statistikdatei öffnen";
        public static final String TITLE_OPEN_DIALOG_NEW = "Neue Datei";
        public static final String TITLE_OPEN_DIALOG_EDIT_FIRM = "Betriebe bearbeiten";
        public static final String TITLE_OPEN_DIALOG_SELECT_WORKDIR = "Arbeitsverzeichnis wählen...";
        public static final String TITLE_OPEN_DIALOG_SELECT_PDFDIR = "PDF-Verzeichnis wählen...";
        public static final String TITLE_MAIN_WINDOW_LDW = "WinPlausi";
        public static final String TITLE_MAIN_WINDOW_FSN = "FsnPlausi";
        public static final String TITLE_MAIN_WINDOW_FIS = "FisPlausi";
        public static final String TITLE_BETRIEBSKENNUNG_WINDOW = "Betriebskennung";
        public static final String TITLE_ERROR_DIALOG_DEFAULT = "Fehler";
        public static final String TITLE_WARNING_DIALOG_DEFAULT = "Warnung";
        public static final String TITLE_INFO_DIALOG_DEFAULT = "Information";
        public static final String TITLE_FIRM_SELECTION_WINDOW = "Betrieb wählen";
        public static final String TITLE_FIRM_EDIT_WINDOW = "Betriebe bearbeiten";
        public static final String TITLE_SETTINGS_WINDOW = "Einstellungen";
        public static final String TITLE_ABOUT_WINDOW = "Über WinPlausi";
        public static final String TITLE_PRINT_PREVIEW_WINDOW = "Voransicht";
        public static final String TITLE_PRINT_ERRORS_WINDOW = "Fehler drucken";
        public static final String TITLE_ACCESS_DENIED_FILE = "Die Datei ist schreibgeschützt!";
        public static final String TITLE_ACCESS_DENIED_WORDIR = "Das Arbeitsverzeichnis ist schreibgeschützt!";
        /**
         * Format text with four %s slots, filled in order. For example,
         * String.format(TITLE_MAIN_WINDOW, "A", "B", "C", "D") gives "Wirtschaftsjahr A - B - Die
         * Datei enthält C. D". Passing fewer than four arguments throws
         * MissingFormatArgumentException.
         */
        public static final String TITLE_MAIN_WINDOW = "Wirtschaftsjahr %s - %s - Die Datei enthält %s. %s";
        public static final String TITLE_DELETE_ONLY_WHEN_WHOLE_CATALOGUE = "Löschen der Werte nicht erlaubt";

        /**
         * The \n is a literal line feed inside the text, so the message shows on two lines.
         */
        public static final String MESSAGE_DELETE_ONLY_WHEN_WHOLE_CATALOGUE = "Das Löschen der Werte ist nur erlaubt, \nwenn der ganze Katalog eingeschaltet ist!";

        // ---------------------
        // Label Text
        // ---------------------
        public static final String ABOUT_WIN = "Über WinPlausi";
        public static final String ABOUT_FIS = "Über FisPlausi";
        public static final String ABOUT_FSN = "Über FsnPlausi";
        public static final String ABOUT_PLAUSI = "Über Plausi";
        /**
         * Format text with one %s, so String.format(N_BETRIEBE, 3) gives "3 Betriebe".
         * KEINEN_BETRIEB and EINEN_BETRIEB are fixed phrases that hold no slot.
         */
        public static final String N_BETRIEBE = "%s Betriebe";
        public static final String KEINEN_BETRIEB = "keinen Betrieb";
        public static final String EINEN_BETRIEB = "einen Betrieb";
        public static final String MESSAGE_NO_STATISTIC_AVAILABLE = "Für den gewählten Betrieb konnte keine Statistik gefunden werden.";
        /**
         * Uses a {val} token rather than a %s slot, so String.format leaves it as it is. It has to
         * be swapped with String.replace, and replace("{val}", "4") gives "Es wurden 4 Betriebe
         * importiert".
         */
        public static final String MESSAGE_IMPORT = "Es wurden {val} Betriebe importiert";

        // Column names
        public static final String COL_TITLE_BUCHSTELLE = "Bst";
        public static final String COL_TITLE_WALDBESITZART = "Wald";
        public static final String COL_TITLE_BETRIEBSNUMMER = "Bnr";
        public static final String COL_TITLE_LAND = "Land";
        public static final String COL_TITLE_BETRIEBSART = "Betriebsart";
        public static final String COL_TITLE_BEWIRTSCHAFTUNGSFORM = "Bewirtschaftungsform";
        public static final String COL_TITLE_LAST_CHECK = "geprüft am";
        public static final String COL_TITLE_FKZ = "Fkz";
        public static final String COL_TITLE_ERROR_LEVEL_3 = "***";
        public static final String COL_TITLE_ERROR_LEVEL_1 = "*";
        /**
         * Nine titles in column order: Bst, Bnr, Land, Betriebsart, Bewirtschaftungsform, geprüft
         * am, Fkz, *** and *. The array refers to the single title constants, so renaming one of
         * them renames the column here as well.
         */
        public static final String[] FIRM_SELECTION_COL_TITLES_LDW = {COL_TITLE_BUCHSTELLE,
                COL_TITLE_BETRIEBSNUMMER, COL_TITLE_LAND, COL_TITLE_BETRIEBSART,
                COL_TITLE_BEWIRTSCHAFTUNGSFORM, COL_TITLE_LAST_CHECK, COL_TITLE_FKZ,
                COL_TITLE_ERROR_LEVEL_3, COL_TITLE_ERROR_LEVEL_1};
        /**
         * Seven titles. The FSN list starts with Wald instead of Bst and leaves out Betriebsart
         * and Bewirtschaftungsform, and the other six keep the LDW order.
         */
        public static final String[] FIRM_SELECTION_COL_TITLES_FSN = {COL_TITLE_WALDBESITZART,
                COL_TITLE_BETRIEBSNUMMER, COL_TITLE_LAND, COL_TITLE_LAST_CHECK, COL_TITLE_FKZ,
                COL_TITLE_ERROR_LEVEL_3, COL_TITLE_ERROR_LEVEL_1};
        /**
         * Edit tables have three columns: the first title (Bst for LDW, Wald for FSN), then Bnr
         * and Land.
         */
        public static final String[] FIRM_EDIT_COL_TITLES_LDW = {COL_TITLE_BUCHSTELLE,
                COL_TITLE_BETRIEBSNUMMER, COL_TITLE_LAND};
        public static final String[] FIRM_EDIT_COL_TITLES_FSN = {COL_TITLE_WALDBESITZART,
                COL_TITLE_BETRIEBSNUMMER, COL_TITLE_LAND};

        // ---------------------
        // Sonstige UI Parameter
        // ---------------------
        public static final int SPLASH_SCREEN_DURATION = 1500;
        public static final String SPLASHSCREEN_HTML_CONTENT_LDW = "about_ldw.html";
        public static final String SPLASHSCREEN_HTML_CONTENT_FSN = "about_fsn.html";
        public static final String SPLASHSCREEN_HTML_CONTENT_FIS = "about_fis.html";

        /**
         * Action ids run from 1 to 15 and each is used once. CUT is 5 and COPY is 6, so the
         * declaration order is not the numeric order. The next free id is 16, and
         * CUT_COPY_ACTION_ID 1001 in the outer class lies far outside this range.
         */
        public static final int ACTION_COMMAND_OPEN = 1;
        public static final int ACTION_COMMAND_CLOSE = 2;
        public static final int ACTION_COMMAND_SAVE = 3;
        public static final int ACTION_COMMAND_PRINT = 4;
        public static final int ACTION_COMMAND_COPY = 6;
        public static final int ACTION_COMMAND_CUT = 5;
        public static final int ACTION_COMMAND_PASTE = 7;
        public static final int ACTION_COMMAND_PREV_QUERY = 8;
        public static final int ACTION_COMMAND_NEXT_QUERY = 9;
        public static final int ACTION_COMMAND_PREV_VAR = 10;
        public static final int ACTION_COMMAND_NEXT_VAR = 11;
        public static final int ACTION_COMMAND_ZOOM_IN = 12;
        public static final int ACTION_COMMAND_ZOOM_OUT = 13;
        public static final int ACTION_COMMAND_UNDO = 14;
        public static final int ACTION_COMMAND_REDO = 15;

        public static final int BETRIEBKENNUNG_DATAPANEL_INSET_TOP = 5;
        public static final int BETRIEBKENNUNG_DATAPANEL_INSET_LEFT = 5;

        /**
         * Built at class initialization as 400 wide by 650 high.
         */
        public final static Dimension PRINTWINDOW_SCROLLER_DIMENSION = new Dimension(400, 650);

        // Fonts
        private static final String ARIAL = "Arial";
        /**
         * ARIAL and the private size ints are private, so they only feed the Font fields of this
         * class, whose sizes are given in points.
         */
        private static final int FONT_SIZE = 11;
        private static final int FONT_EULA_SIZE = 11;
        public static final Font FONT_EULA = new Font(ARIAL, Font.PLAIN, FONT_EULA_SIZE);
        private static final int FONT_MONOSPACED_SIZE = 11;
        /**
         * Monospaced is a logical font name that Java maps to a fixed-width font on every
         * platform. Arial has to be installed, and if no such font exists Java substitutes the
         * Dialog font without an error.
         */
        public static final Font FONT_MONOSPACED = new Font("Monospaced", Font.PLAIN, FONT_MONOSPACED_SIZE);

        public static final int FONT_ERROR_PRINT_SIZE = 11;
        public static final int ROW_HEIGHT = 18;
        public static final Font FONT_ERROR_PRINT = new java.awt.Font(
                "Monospaced", java.awt.Font.PLAIN, 10);
        /**
         * FONT_PRINT and FONT_TABLE_PRINT are separate objects with the same name, style and size.
         * Font.equals is therefore true for them, while == is false.
         */
        public static final Font FONT_PRINT = new Font(ARIAL, Font.PLAIN, FONT_SIZE);
        public static final Font FONT_TABLE_PRINT = new Font(ARIAL, Font.PLAIN,
                FONT_SIZE);

        /**
         * Bounds for font sizes, 2 to 60. FONT_MAIN_TABLE_SIZE of 11 lies inside that range.
         */
        public static final int MIN_FONT_SIZE = 2;
        public static final int MAX_FONT_SIZE = 60;
        public static final int FONT_MAIN_TABLE_SIZE = 11;
        public static final String FONT_MAIN_TABLE_FAMILY = "Tahoma";
        public static final Font FONT_MAIN_TABLE = new Font(FONT_MAIN_TABLE_FAMILY,
                Font.PLAIN, FONT_MAIN_TABLE_SIZE);

        /**
         * Rows per printed page: 76 in portrait and 50 in landscape.
         */
        public static final int ROWS_PER_PAGE_PORTRAIT = 76;
        public static final int ROWS_PER_PAGE_LANDSCAPE = 50;
        public static final String PROG_BAR_MSG_LOAD_BETRIEB = "Betrieb wird geladen...";
        public static final String PROG_BAR_MSG_CHECK_BETRIEB = "Betrieb wird geprüft...";
        public static final String PROG_BAR_MSG_LOAD_FILE = "Betriebe werden geladen...";
        public static final String PROG_BAR_MSG_CHECK_FILE = "Datei wird geprüft...";
        public static final String PROG_BAR_MSG_PRINT = "Der Druckauftrag wird ausgeführt...";
        public static final String PROG_BAR_MSG_PREPARE_PRINT = "Die Druckvorschau wird vorbereitet...";
        public static final String PROG_BAR_MSG_CALCULATE_BETRIEB = "Betriebsdaten werden berechnet...";
        public static final String PROG_BAR_MSG_GENERATE_PDFS = "PDF's werden erstellt...";
    }

    /**
     * Holds constants only; not meant to be instantiated.
     */
    public static class Error {
        private Error() {
        }

        public static final String ERROR_LOOK_AND_FEEL_NOT_FOUND = "Das eingestellte Look and Feel konnte nicht gefunden werden";
        public static final String ERROR_INITIALIZING_LOOK_AND_FEEL = "Das eingestellte Look and Feel konnte nicht initialisiert werden";
        public static final String ERROR_LOOK_AND_FEEL_NOT_SUPPORTED = "Das eingestellte Look and Feel wird nicht unterstützt";
        public static final String ERROR_LOAD_ICON = "Das Icon konnte nicht geladen werden";
        public static final String ERROR_LOAD_SPLASH_CONTENT = "Der Inhalt des Splashscreens konnte nicht geladen werden";
        public static final String ERROR_UNKNOWN = "Ein Systemfehler ist aufgetreten";
        public static final String ERROR_EXECUTING_ACTION = "Die Aktion konnte nicht durchgeführt werden";
        public static final String ERROR_LOAD_FILE = "Beim Laden der angegebenen Datei ist ein Fehler aufgetreten";
        /**
         * The embedded \n ends the first sentence, so the text shows on two lines.
         */
        public static final String ERROR_ACCRSS_DENIED_FILE = "Keine Zugriffsrechte für dieses Verzeichnis oder Datei gesperrt. \n"
                + "Bitte speichern Sie an einem anderen Ort!";
        public static final String ERROR_FILE_NOT_FOUND = "Datei oder Verzeichnis nicht gefunden!";
        public static final String ERROR_SAVE_FILE = "Beim Speichern der Datei ist ein Fehler aufgetreten";
        public static final String ERROR_LOAD_SETTINGS = "Beim Laden der Einstellungen ist ein Fehler aufgetreten";
        public static final String ERROR_LOAD_TOOLBAR = "Beim Laden der Toolbar ist ein Fehler aufgetreten";
        /**
         * Ends with a space, so a format text joined after it, as in ERROR_VALIDATE_VALUE +
         * "yyyy", reads as one sentence.
         */
        public static final String ERROR_VALIDATE_VALUE = "Der eingegebene Wert entspricht nicht dem Format ";
        public static final String ERROR_VALIDATE_BETRIEBSKENNUNG = "Bitte beheben Sie die markierten Fehler um fortzufahren.";
        public static final String ERROR_PRINTING = "Beim Drucken ist ein Fehler aufgetreten";
        public static final String ERROR_GENERATE_PREVIEW = "Beim Erstellen der Vorschau ist ein Fehler aufgetreten";
        public static final String ERROR_PAGE_TOO_NARROW = "Die Breite des Ausdrucks Überschreitet die Seitenbreite - bitte drucken Sie im QuerFormat!";
        public static final String ERROR_CLI_CALL = "Bitte geben Sie mindestens das Wirtschaftsjahr an um den parametrisierten Aufruf zu starten";
        public static final String ERROR_RULES_NOT_FOUND = "Das Regelwerk fÜr das angegebene Wirtschaftsjahr konnte nicht gefunden werden.";
        public static final String ERROR_PLAN_NOT_FOUND = "Der Variablenplan fÜr das angegebene Wirtschaftsjahr konnte nicht gefunden werden.";
        public static final String ERROR_PLAN_DIR_NOT_FOUND = "Das Verzeichnis fÜr den Variablenplan konnte nicht gefunden werden.";
        public static final String ERROR_RESULTS_NOT_EXISTING = "Es konnte keine Fehlerdatei für die aktuelle Datei gefunden werden";
        /**
         * One %s slot for the directory, so String.format(ERROR_NO_ACCESS_FOR_WORKDIRECTORY,
         * "D:\\daten") puts that path after "Verzeichnis". The \n and the leading space start the
         * second sentence on a new line.
         */
        public static final String ERROR_NO_ACCESS_FOR_WORKDIRECTORY = "In dem Verzeichnis %s haben Sie kein Schreibrecht.\n" +
                " Bitte wählen Sie unter Einstellungen ein anderes Arbeitsverzeichnis aus!";

        // Warnungen beim Starten des Tools
        public static final String TITLE_NO_ACCESS_FOR_WORKDIRECTORY = "Ungültiges Arbeitsverzeichnis";
    }

    /**
     * Holds constants only; not meant to be instantiated.
     */
    public static class Html {
        private Html() {
        }

        public static final String START_ALIGN = "<center>";
        public static final String END_ALIGN = "</center>";
        /**
         * These tags nest. START_HTML_BROAD opens html and then b, and END_BROAD_HTML closes b and
         * then html, in reverse order.
         */
        public static final String END_BROAD_HTML = "</b></html>";
        public static final String START_HTML_BROAD = "<html><b>";
        /**
         * START_HTML opens html, body and a font tag. END_HTML closes the same three in reverse,
         * so text placed between them takes that font.
         */
        public static final String START_HTML = "<html><body><font size='4pt' face='Monospace'>";
        public static final String END_HTML = "</font></body></html>";
        public static final String NBSP = "&nbsp;";
        public static final String HTML_LINE_BREAK = "<br />";
        public static final String START_BOLD = "<b>";
        public static final String END_BOLD = "</b>";
        /**
         * Each opens a span with an inline color style, and END_COLOR closes it whichever color
         * was opened.
         */
        public static final String START_RED = "<span style='color:#FF0000'>";
        public static final String START_GREEN = "<span style='color:#008000'>";
        public static final String START_BLUE = "<span style='color:#4169E1'>";
        public static final String END_COLOR = "</span>";
        /**
         * Format text with two %s slots, font family then size.
         * String.format(HTML_RULE_FOR_ERROR_PANE, "Tahoma", 11) gives "body { font-family: Tahoma;
         * font-size: 11 pt; }".
         */
        public static final String HTML_RULE_FOR_ERROR_PANE = "body { font-family: %s; font-size: %s pt; }";
        /**
         * HEADER_START nests html, b and center. HEADER_END closes them center first and html
         * last.
         */
        public static final String HEADER_START = "<html><b><center>";
        public static final String HEADER_END = "</center></b></html>";
    }

    /**
     * Holds constants only; not meant to be instantiated.
     */
    public static class Menu {
        private Menu() {
        }

        /**
         * Captions declared in menu order. MENU_FILE, MENU_EDIT, MENU_PLAUSI and MENU_HELP each
         * come before their items, and MENU_VIEW comes last.
         */
        public static final String MENU_FILE = "Datei";
        public static final String MENU_ITEM_NEW = "Neu";
        public static final String MENU_ITEM_OPEN = "Öffnen";
        public static final String MENU_ITEM_SELECT_FIRM = "Betrieb wählen";
        public static final String MENU_ITEM_SAVE = "Speichern";
        public static final String MENU_ITEM_SAVE_AS = "Speichern unter";
        /**
         * Same text as Ui.LABEL_CLOSE, but a separate constant, so editing one leaves the other
         * unchanged.
         */
        public static final String MENU_ITEM_CLOSE = "Schliessen";
        public static final String MENU_ITEM_CONCATENATE = "Zusammenfügen";
        public static final String MENU_ITEM_EDIT_FIRM = "Betriebe bearbeiten";
        public static final String MENU_ITEM_PRINT = "Drucken";
        public static final String MENU_ITEM_END = "Beenden";
        public static final String MENU_EDIT = "Bearbeiten";
        public static final String MENU_ITEM_UNDO = "Rückgängig";
        public static final String MENU_ITEM_REDO = "Wiederherstellen";
        public static final String MENU_ITEM_CUT = "Ausschneiden";
        public static final String MENU_ITEM_COPY = "Kopieren";
        public static final String MENU_ITEM_PASTE = "Einfügen";
        public static final String MENU_ITEM_DELETE = "Löschen";
        public static final String MENU_ITEM_SELECT_ALL = "Alles auswählen";
        public static final String MENU_ITEM_SUM = "Summe(n) bilden";
        public static final String MENU_ITEM_ALL_SUM = "Alle Summen bilden";
        public static final String MENU_ITEM_SETTINGS = "Einstellungen";
        public static final String MENU_PLAUSI = "Plausi";
        public static final String MENU_ITEM_CHECK_FIRM = "Betrieb prüfen";
        public static final String MENU_ITEM_CHECK_FILE = "Datei prüfen";
        public static final String MENU_ITEM_SHOW_ERROR = "Fehler anzeigen";
        public static final String MENU_ITEM_SELECT_ERROR = "Fehler Auswahl...";
        public static final String MENU_ITEM_SHOW_STATISTICS = "Statistik zeigen";
        public static final String MENU_ITEM_SELECT_STATISTICS = "Statistik Auswahl...";
        public static final String MENU_ITEM_NEXT_QUERY = "nächste Abfrage";
        public static final String MENU_ITEM_PREV_QUERY = "vorherige Abfrage";
        public static final String MENU_ITEM_NEXT_VAR = "nächste Variable";
        public static final String MENU_ITEM_PREV_VAR = "vorherige Variable";
        public static final String MENU_HELP = "Hilfe";
        public static final String MENU_ITEM_CONTENT = "Inhalt";
        /**
         * Same text as Ui.TITLE_ABOUT_WINDOW and Ui.ABOUT_WIN, yet the three are separate
         * constants.
         */
        public static final String MENU_ITEM_ABOUT = "Über WinPlausi";
        public static final String MENU_ITEM_DATA_LASTYEAR = "Vorjahresdaten";
        public static final String MENU_VIEW = "Ansicht";
    }

    /**
     * Column widths, variable ids and heading texts for statistics. Like the other nested classes,
     * it has only a private constructor and static fields.
     */
    public static class Statistics {
        private Statistics() {
        }

        /**
         * Reserved widths per column. Every heading below is shorter than its width:
         * HEADING_MAJOR_COUNT_L1 "Anz.***" takes 7 of 8 and HEADING_ABSCHLUSSTAG "Datum" 5 of 9,
         * so a longer heading needs a wider column.
         */
        public static final int RESERVED_SPACE_LAND = 3;
        public static final int RESERVED_SPACE_BUCHSTELLE = 4;
        public static final int RESERVED_SPACE_NR = 8;
        public static final int RESERVED_SPACE_EG_NO = 8;
        public static final int RESERVED_SPACE_FKZ = 5;
        public static final int RESERVED_SPACE_BETRIEBSTYP = 5;
        public static final int RESERVED_SPACE_KONSOLIDIERTE = 6;
        public static final int RESERVED_SPACE_BETRIEBSART = 5;
        public static final int RESERVED_SPACE_BEWIRTSCHAFTUNGSFORM = 5;
        public static final int RESERVED_SPACE_VERGUETUNG = 5;
        public static final int RESERVED_SPACE_ABSCHLUSSTAG = 9;
        public static final int RESERVED_SPACE_MAJOR_COUNT = 8;      //Breite für Fehler ***
        public static final int RESERVED_SPACE_RECHTSFORM = 5;

        // Variablen mit IDs
        public static final String VAR_ID_FKZ = "0029";
        /**
         * These ids hold the same strings as the VariablenPlan fields on the same subject. For
         * example, VAR_ID_FKZ and VariablenPlan.VAR_FEHLERKENNZEICHEN are both "0029", but they
         * are separate literals, so editing one does not change the other.
         */
        public static final String VAR_ID_RECHTSFORM = "0020";
        public static final String VAR_ID_ABSCHLUSSTAG = "0024";
        public static final String VAR_ID_BEWIRTSCHAFTUNGSFORM = "0023";
        public static final String VAR_ID_KONSOLIDIERTE = "0014";
        public static final String VAR_ID_BETRIEBSTYP = "0018";
        public static final String VAR_ID_BETRIEBSART = "0019";
        public static final String VAR_ID_VERGUETUNG = "0025";

        // DEFINE COLUMN HEADLINE Names
        public static final String HEADING_LAND = "Ld";
        /**
         * Two-line headings come as L1 and L2 pairs, such as "Anz.***" over "Fehler" and "Eg-"
         * over "Nr.".
         */
        public static final String HEADING_RECHTSFORM = "RF";
        public static final String HEADING_MAJOR_COUNT_L1 = "Anz.***";
        public static final String HEADING_MAJOR_COUNT_L2 = "Fehler";
        public static final String HEADING_WARN_COUNT_L1 = "Anz.*";
        public static final String HEADING_WARN_COUNT_L2 = "Warng";
        public static final String HEADING_ABSCHLUSSTAG = "Datum";
        public static final String HEADING_FKZ = "Fkz";
        public static final String HEADING_VERGUETUNG = "Gbhr";
        public static final String HEADING_BEWIRTSCHAFTUNGSFORM = "BwFm";
        public static final String HEADING_KONSOLIDIERTE = "Kons.";
        public static final String HEADING_BETRIEBSTYP = "1=HE";
        public static final String HEADING_BETRIEBSART = "1=Lw";
        public static final String HEADING_EG_NO_L1 = "Eg-";
        public static final String HEADING_EG_NO_L2 = "Nr.";
        // Headings Konsolidierungsstatistik
        public static final String HEADING_BETRIEBSLISTE = "Betriebsliste:";
        public static final String HEADING_BETRIEBSNUMMER = "BetriebsNr.";
        public static final String HEADING_BUCHSTELLE = "Bs";
        public static final String HEADING_NR = "Nr.";
        // Headings Fehlerhaeufigkeitsstatistik
        public static final String HEADING_ERRORCODE = "Fehlernummer:";
        public static final String HEADING_AMOUNT = "Haeufigkeit:";

        // Headings Statistikzusatz
        public static final String HEADING_BETRIEBE_TOTAL_COUNT = "Anzahl gepruefter Betriebe: ";
        /**
         * HEADING_MAJOR_COUNT and HEADING_WARN_COUNT are both 16 characters long. The three spaces
         * after "mit" in the warning text take the place of the two extra stars, so the colons
         * line up.
         */
        public static final String HEADING_ERROR_FREE_COUNT = "davon Fehlerfrei: ";
        public static final String HEADING_MAJOR_COUNT = "mit ***-Fehler: ";
        public static final String HEADING_WARN_COUNT = "mit   *-Fehler: ";

        /**
         * Hides the outer SPACE inside Statistics, and both hold the space char.
         */
        public static final char SPACE = ' ';
        public static final String COL_SUFFIX = "s02";

    }

    // -----------
    // Variablenplan
    // -----------
    public static class VariablenPlan {
        /**
         * Private like the other nested constructors. The fields hold variable ids, variable plan
         * file paths and form codes.
         */
        private VariablenPlan() {
        }

        /**
         * Four-digit ids kept as Strings so the leading zeros stay, since "0001" read as an int
         * would become 1.
         */
        public static final String VAR_BUCHSTELLE = "0001";
        public static final String VAR_BETRIEBSNR = "0002";
        public static final String VAR_LAND = "0003";
        public static final String VAR_EG_NO = "0008";
        public static final String VAR_LAST_CHECK = "0016";
        public static final String VAR_KONSOLIDIERTE = "0014";
        public static final String VAR_BETRIEBSTYP = "0018";
        public static final String VAR_BETRIEBSART = "0019";
        public static final String VAR_RECHTSFORM = "0020";
        public static final String VAR_BEWIRTSCHAFTUNGSFORM = "0023";
        public static final String VAR_ABSCHLUSSTAG = "0024";
        public static final String VAR_VERGUETUNG = "0025";
        public static final String VAR_FEHLERKENNZEICHEN = "0029";
        /**
         * Holds "0001", the same id as VAR_BUCHSTELLE, so a comparison against either field
         * matches the same variable.
         */
        public static final String VAR_WALDBESITZART = "0001";

        /**
         * Paths containing a literal {wj} token that String.format does not touch. For example,
         * replace("{wj}", "X") turns LDW_FILE_NAME into variablenplan/X/ldw.xml. The three paths
         * differ only in the xml file name.
         */
        public static final String LDW_FILE_NAME = "variablenplan/{wj}/ldw.xml";
        public static final String FSN_FILE_NAME = "variablenplan/{wj}/fsn.xml";
        public static final String FIS_FILE_NAME = "variablenplan/{wj}/fis.xml";


        /**
         * Form codes mix letter case. FORM_V99_START is "v99" while V99 is "V99", and V70 and V39
         * also hold lower-case text. An equals check against an upper-case code fails for these
         * unless case is ignored.
         */
        public static final String FORM_V99_START = "v99";
        public static final String V99 = "V99";
        public static final String V25 = "V25";
        public static final String V40 = "V40";
        public static final String V00 = "V00";
        public static final String V70 = "v70";
        public static final String V39 = "v39";
        public static final String V30 = "V30";
        public static final String V21 = "V21";
        public static final String V31 = "V31";
        public static final String V32 = "V32";
        public static final String V51 = "V51";
        public static final String V50 = "V50";

        /**
         * Built with Arrays.asList, so the list has a fixed size: set works, but add or remove
         * throws UnsupportedOperationException. For FSN it holds ids 0002, 0003 and 0001.
         */
        public static List<String> LOCKED_CELLS_FSN = Arrays.asList(VAR_BETRIEBSNR, VAR_LAND, VAR_WALDBESITZART);
        /**
         * Five ids for LDW and FIS: 0002, 0003, 0019, 0001 through VAR_WALDBESITZART, and 0020.
         * Because VAR_BUCHSTELLE is also 0001, that variable is in this list too.
         */
        public static List<String> LOCKED_CELLS_LDW_FIS = Arrays.asList(VAR_BETRIEBSNR, VAR_LAND, VAR_BETRIEBSART, VAR_WALDBESITZART, VAR_RECHTSFORM);
    }
}
