/*
 * Runs the plausibility checks, opens the log and statistics files, and navigates the error text
 * shown in the main window's result bar. actionPerformed maps each menu command to a private
 * method. The two checks disable the main window and run as SwingWorker tasks: CheckBetriebTask
 * checks the selected Betrieb, and CheckFileTask checks every stored Betrieb of a chosen file,
 * then re-enable or hand over in done(). The four navigation commands search the result bar
 * editor's text for "ABFRAGE" or for variable names, then move the caret, highlight the match and
 * scroll it into the middle of the viewport. All collaborators arrive through setters and are
 * shared through the session, which holds the current file, the selected Betrieb and the active
 * editor.
 */
package de.ixreno.winplausi.ui.listeners;

import de.ixreno.winplausi.core.PlausibilityResult;
import de.ixreno.winplausi.core.model.WinPlausiFile;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsKennung;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.VariablenPlanService;
import de.ixreno.winplausi.core.service.betrieb.WinPlausiFileService;
import de.ixreno.winplausi.core.service.plausibility.PlausibilityService;
import de.ixreno.winplausi.core.service.plausibility.StatisticsService;
import de.ixreno.winplausi.core.util.Converter;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.FileLoaderException;
import de.ixreno.winplausi.core.util.Logger;
import de.ixreno.winplausi.ui.BetriebSelectionWindow;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.ProgressBarWindow;
import de.ixreno.winplausi.ui.ShowTextFileWindow;
import de.ixreno.winplausi.ui.print.ErrorPrintSelectionWindow;
import de.ixreno.winplausi.ui.service.FileChooserService;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.springframework.util.StringUtils;

/**
 * MenuListener that takes care of actions invoked by choosing menu items from
 * the plausi menu
 */
public class PlausiMenuListener implements ActionListener {

    private MainWindow mainWindow;
    /**
     * Shared state read and changed by every action: the current file and its error contents, the
     * selected Betrieb, the active editor and the settings. Both tasks replace the selected
     * Betrieb with the stored copy.
     */
    private WinPlausiSession session;
    private ShowTextFileWindow textWindow;
    private FileChooserService fileChooserService;
    private StatisticsService statisticsService;
    private PlausibilityService plausibilityService;
    private ProgressBarWindow progressBarWindow;
    private ErrorPrintSelectionWindow errorPrintSelectionWindow;
    private MessageDialogService messageDialogService;
    private BetriebService betriebService;
    private WinPlausiFileService winPlausiFileService;
    private BetriebSelectionWindow betriebSelectionWindow;
    /**
     * Matches a "V", four digits, "S" and two digits, such as "V1234S05". jumpToNextVar matches
     * case-sensitively and jumpToPrevVar case-insensitively.
     */
    private static final String VARIABLE_PATTERN = "V\\d{4}S\\d{2}";
    /**
     * Scratch copy of the editor text, refilled at the start of each navigation method. If getText
     * fails, the value from the previous call stays in place.
     */
    private String text;

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Matches the command strings exactly, so a menu item whose label differs reaches the
        // default branch and does nothing.
        switch (e.getActionCommand()) {
            case "Betrieb prüfen":
                checkBetrieb();
                break;
            case "Datei prüfen":
                checkFile();
                break;
            case "Fehler anzeigen":
                toggleBarViewMode();
                break;
            case "Fehler Auswahl...":
                openErrorView();
                break;
            case "Statistik zeigen":
                openStatisticsView(true);
                break;
            case "Statistik Auswahl...":
                openStatisticsView(false);
                break;
            case "nächste Abfrage":
                // The four navigation commands are posted with invokeLater, so they run after this
                // event has returned instead of inside it. The checks and views run at once.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        jumpToNextQuery();
                    }
                });
                break;
            case "vorherige Abfrage":
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        jumpToPrevQuery();
                    }
                });
                break;
            case "nächste Variable":
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        jumpToNextVar();
                    }
                });
                break;
            case "vorherige Variable":
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        jumpToPrevVar();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void jumpToNextVar() {

        // Navigation only makes sense when the current file has error contents. Null or empty
        // contents show a warning, and the caret and highlights stay as they are.
        if (session.getCurrentFile().getErrorFileContents() != null
                && session.getCurrentFile().getErrorFileContents().length() > 0) {

            mainWindow.getMainTable().requestFocusInWindow();

            DefaultHighlighter.DefaultHighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(
                    Color.RED);
            JEditorPane editor = mainWindow.getResultBar().getEditor();

            try {
                // The whole document is read, so match offsets can be used directly as editor
                // positions.
                text = editor.getDocument().getText(0, editor.getDocument().getLength());
            }
            catch (BadLocationException ex) {
            }// won't happen

            // Selection colors and highlights are reset first, so at most one variable is marked
            // even when no further match exists.
            editor.setSelectionColor(Color.WHITE);
            editor.setSelectedTextColor(null);
            editor.getHighlighter().removeAllHighlights();
            Pattern pattern = Pattern.compile(VARIABLE_PATTERN);
            Matcher matcher = pattern.matcher(text);
            try {
                // The search starts one past the caret. setSelectionEnd leaves the caret at the
                // end of the previous match, so that match is skipped. With a caret at or past the
                // last offset, caret+1 exceeds the input length and find throws
                // IndexOutOfBoundsException, which the catch below prints.
                if (matcher.find(editor.getCaretPosition() + 1)) {
                    if (!mainWindow.isResultBarRaised()) {
                        mainWindow.raiseResultPane();
                    }

                    int selectionStart = matcher.start();
                    int selectionEnd = matcher.end();
                    // The caret is placed first, then the selection bounds. The selection end
                    // decides where the caret rests and therefore where the next search begins.
                    editor.moveCaretPosition(selectionStart);
                    editor.setSelectionStart(selectionStart);
                    editor.setSelectionEnd(selectionEnd);
                    doHighlight(highlightPainter, editor);
                    scrollToCaret();
                }
            }
            catch (Exception e) {
                // Only the message goes to standard error. The editor keeps the cleared highlight
                // state.
                System.err.println(e.getMessage());
            }
        }
        else {
            messageDialogService.showWarning("Warnung",
                    "Es konnte keine Fehlerdatei für die aktuelle Datei gefunden werden");
        }
    }

    private void jumpToPrevVar() {

        if (session.getCurrentFile().getErrorFileContents() != null
                && session.getCurrentFile().getErrorFileContents().length() > 0) {

            mainWindow.getMainTable().requestFocusInWindow();

            DefaultHighlighter.DefaultHighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(
                    Color.RED);
            JEditorPane editor = mainWindow.getResultBar().getEditor();

            try {
                text = editor.getDocument().getText(0, editor.getDocument().getLength());
            }
            catch (BadLocationException ex) {
            }// won't happen

            editor.getHighlighter().removeAllHighlights();
            // hasText below also rejects text made only of whitespace, in which case nothing
            // moves.
            Pattern pattern = Pattern.compile(VARIABLE_PATTERN, Pattern.CASE_INSENSITIVE);
            if (StringUtils.hasText(text)) {
                if (!mainWindow.isResultBarRaised()) {
                    mainWindow.raiseResultPane();
                }

                int pos = editor.getCaretPosition();
                // The text before the caret is searched. When the caret is past 0, the character
                // just before it is dropped. Example: the current match spans 10 to 18 and the
                // caret sits at 18. The search then covers offsets 0 to 16, which holds only
                // "V0012S0" of that match, so the match before it is found.
                String sub = text.substring(0, editor.getCaretPosition());
                if (pos > 0) {
                    sub = text.substring(0, editor.getCaretPosition() - 1);
                }

                Matcher matcher = pattern.matcher(sub);
                boolean contained = false;
                int matchStart = 0;
                int matchEnd = 0;
                // Every match is walked and the last one is kept, giving the match nearest before
                // the caret. With none, nothing is selected, but the highlights stay cleared.
                while (matcher.find()) {
                    contained = true;
                    matchStart = matcher.start();
                    matchEnd = matcher.end();
                }

                if (contained) {
                    editor.moveCaretPosition(matchStart);
                    editor.setSelectionStart(matchStart);
                    editor.setSelectionEnd(matchEnd);
                    doHighlight(highlightPainter, editor);
                    scrollToCaret();
                }
            }
        }
        else {
            messageDialogService.showWarning("Warnung",
                    "Es konnte keine Fehlerdatei für die aktuelle Datei gefunden werden");
        }
    }

    private void doHighlight(Highlighter.HighlightPainter highlightPainter, JEditorPane editor) {

        // Called after a selection is set. A non-null selection is drawn in red with white text,
        // selects the table row of that variable, and gets a red highlight. Without a selection,
        // the colors return to a white selection and the default text color.
        if (editor.getSelectedText() != null) {
            editor.setSelectionColor(Color.RED);
            editor.setSelectedTextColor(Color.WHITE);
            // Links the error text to the main table: the selected text is passed on as the
            // variable name.
            mainWindow.getTableModel().selectVariableByName(editor.getSelectedText());
            try {
                // The highlight covers exactly the selection range, so it matches the variable's
                // offsets in the document.
                editor.getHighlighter().addHighlight(editor.getSelectionStart(),
                        editor.getSelectionEnd(), highlightPainter);
            }
            catch (BadLocationException e2) {
            }// self will not happen
        }
        else {
            editor.setSelectionColor(Color.WHITE);
            editor.setSelectedTextColor(null);
        }
    }

    private void jumpToNextQuery() {

        if (session.getCurrentFile().getErrorFileContents() != null
                && session.getCurrentFile().getErrorFileContents().length() > 0) {
            mainWindow.getMainTable().requestFocusInWindow();

            JEditorPane editor = mainWindow.getResultBar().getEditor();

            // 1. get the FileContent
            try {
                text = editor.getDocument().getText(0, editor.getDocument().getLength());
            }
            catch (BadLocationException ex) {
            }// will not happen

            // 2. find the keyword ABFRAGE
            if (text != null && text.trim().length() > 0) {
                // Raised before searching, so the pane opens even when no further "ABFRAGE"
                // follows.
                if (!mainWindow.isResultBarRaised()) {
                    mainWindow.raiseResultPane();
                }

                // Example: the caret is at 0 and "ABFRAGE" starts at 40. The search starts at 1
                // and finds 40, and the caret is set to 41. The next call then searches from 42,
                // past this keyword.
                int indexOf = text.indexOf("ABFRAGE", editor.getCaretPosition() + 1); // + 1
                // since we are
                // matching the caret
                // position and not
                // our position
                if (indexOf > -1) {
                    editor.setCaretPosition(indexOf + 1); // also + 1 since we have to count the \n
                    scrollToCaret();
                }
            }
        }
        else {
            messageDialogService.showWarning("Warnung",
                    "Es konnte keine Fehlerdatei für die aktuelle Datei gefunden werden");
        }
    }

    private void jumpToPrevQuery() {

        if (session.getCurrentFile().getErrorFileContents() != null
                && session.getCurrentFile().getErrorFileContents().length() > 0) {
            mainWindow.getMainTable().requestFocusInWindow();

            JEditorPane editor = mainWindow.getResultBar().getEditor();
            try {
                text = editor.getDocument().getText(0, editor.getDocument().getLength());
            }
            catch (BadLocationException ex) {
            }// will not happen

            if (text != null && text.trim().length() > 0) {
                // Only text before the caret is searched. After a forward jump the caret sits one
                // character inside the keyword, so that keyword is cut off and the previous one is
                // found. After a backward jump the caret sits on the keyword start, so it is
                // excluded as well.
                String sub = text.substring(0, editor.getCaretPosition());
                int indexOf = sub.lastIndexOf("ABFRAGE");
                if (indexOf > -1) {
                    // Unlike jumpToNextQuery, the pane is raised only when an earlier "ABFRAGE"
                    // exists.
                    if (!mainWindow.isResultBarRaised()) {
                        mainWindow.raiseResultPane();
                    }

                    editor.setCaretPosition(indexOf);
                    scrollToCaret();
                }
            }
        }
        else {
            messageDialogService.showWarning("Warnung",
                    "Es konnte keine Fehlerdatei für die aktuelle Datei gefunden werden");
        }
    }

    private void scrollToCaret() {

        // Scrolling works through the enclosing viewport. An editor that is not inside a JViewport
        // is left as it is.
        Container container = SwingUtilities.getAncestorOfClass(JViewport.class, mainWindow
                .getResultBar().getEditor());
        if (container == null) {
            return;
        }
        try {
            Rectangle r = mainWindow
                    .getResultBar()
                    .getEditor()
                    .modelToView(
                            mainWindow
                                    .getResultBar()
                                    .getEditor()
                                    .getCaretPosition());

            JViewport viewport = (JViewport) container;
            int extentHeight = viewport.getExtentSize().height;
            int viewHeight = viewport.getViewSize().height;

            // Places the caret line in the vertical middle, clamped to the scrollable range.
            // Example with a 200 pixel extent and a 1000 pixel view: r.y 500 gives 400, r.y 950
            // gives min(850, 800) = 800, and r.y 50 gives -50, raised to 0. The horizontal
            // position is always reset to 0.
            int y = Math.min(r.y - extentHeight / 2, viewHeight - extentHeight);
            y = Math.max(0, y);

            viewport.setViewPosition(new Point(0, y));
        }
        catch (BadLocationException ble) {
        }
    }

    private void openErrorView() {

        // A cancelled chooser or a blank name opens nothing.
        String fileName = fileChooserService.openErrorFile();
        if (fileName != null && fileName.trim().length() > 0) {
            textWindow.showTextFile(fileName);
        }
    }

    private void openStatisticsView(boolean current) {

        String fileName = "";
        if (!current) {
            fileName = fileChooserService.openStatisticsFile();
        }
        else {
            // Replaces the first ".csv" (any case) and everything after it with ".log", so
            // "daten.CSV.bak" becomes "daten.log". A path without ".csv" is passed on unchanged.
            fileName = session.getCurrentFile().getCompletePath()
                    .replaceAll("(?i)\\.csv.*", ".log");
        }

        if (fileName != null && fileName.trim().length() > 0) {
            textWindow.showTextFile(fileName);
        }
    }

    private void toggleBarViewMode() {

        // The bar's visibility decides the direction, so repeated use alternates between raising
        // and hiding the result pane.
        if (!mainWindow.getResultBar().getBar().isVisible()) {
            mainWindow.raiseResultPane();
        }
        else {
            mainWindow.hideResultPane();
        }
    }

    private void checkBetrieb() {

        // The window stays disabled until CheckBetriebTask.done re-enables it. This blocks further
        // menu actions during the check.
        mainWindow.getWindow().setEnabled(false);
        CheckBetriebTask task = new CheckBetriebTask();
        task.execute();
    }

    private void checkFile() {

        // A file check loads its own file, so it is refused while the session already has a
        // current file.
        if (session != null && session.getCurrentFile() != null) {
            messageDialogService
                    .showWarning(
                            "DateiprÜfung",
                            "Es ist bereits eine Datei geöffnet. Um eine Dateiprüfung durchzuführen, schliessen Sie diese Datei bitte.");
        }
        else {
            mainWindow.getWindow().setEnabled(false);
            CheckFileTask task = new CheckFileTask();
            task.execute();
        }
    }

    private class CheckFileTask extends SwingWorker<Void, Void> {

        /**
         * Decides in done() whether the error print selection window opens or the main window is
         * simply re-enabled. It is set only after a file was chosen and cleared again when the
         * rule set cannot be loaded.
         */
        private boolean showErrorSelection = false;

        @Override
        public Void doInBackground() throws Exception {

            // The fiscal year in the settings is turned into an int once, and that value is used
            // for every Betrieb in the loop.
            int fiscalYear = Converter.stringToInt(DataUtil.getFiscalYearFromString(session
                    .getSettings().getFiscalYear()));

            Formular current;
            List<Zeile> v99Lines = new ArrayList<Zeile>();
            List<PlausibilityResult> resultList = new ArrayList<PlausibilityResult>();
            // The file chooser is a Swing dialog, so it runs on the event dispatch thread through
            // invokeAndWait. After that call returns, get() does not wait and yields the chosen
            // file, or null when the chooser was cancelled.
            FutureTask<WinPlausiFile> chosenFile = new FutureTask<WinPlausiFile>(
                    fileChooserService::openPlausiFileChooserForPlausiCheck);
            SwingUtilities.invokeAndWait(chosenFile);
            if (chosenFile.get() != null) {
                // the error selection window will be displayed, but only
                // if the check was
                // successful.
                showErrorSelection = true;
                progressBarWindow.show("Datei wird geprüft...");
                // Every stored key is checked in turn. Each Betrieb becomes the selected Betrieb,
                // because the editor choice below reads it from the session.
                List<BetriebsSchluessel> schluessel = betriebService.findAllSchluessel();
                Iterator<BetriebsSchluessel> schluesselIt = schluessel.iterator();
                boolean checkSuccessful = true;
                while (schluesselIt.hasNext()) {
                    BetriebsSchluessel bs = schluesselIt.next();
                    Betrieb betrieb = betriebService.findBySchluessel(bs);
                    session.setSelectedBetrieb(betrieb);
                    // select the editor for the currently active rechtsform
                    if (session.isFsnSession() || session.isFisSession()) {
                        // FSN and FIS sessions always use the first editor of the active area.
                        // Other sessions pick the editor that matches the Betrieb's Rechtsform.
                        session.setCurrentEditor(session.getActiveBereich().getEditoren().get(0));
                    }
                    else {
                        session.setCurrentEditor(VariablenPlanService.getEditorFromRechtsform(
                                session.getActiveBereich(), session.getSelectedBetrieb()
                                        .getSchluessel().getRechtsform()));
                    }

                    // Finds the formular named "V99" and passes its lines to the check. When an
                    // editor has none, v99Lines keeps its value from the previous Betrieb, or the
                    // empty starting list.
                    Iterator<Formular> it = session.getCurrentEditor().getFormulare().iterator();
                    while (it.hasNext()) {
                        current = it.next();
                        if ("V99".equals(current.getName())) {
                            v99Lines = current.getZeilen();
                            break;
                        }
                    }

                    try {
                        PlausibilityResult result = plausibilityService
                                .checkBetriebAndConvertRowList(session.getSelectedBetrieb(),
                                        fiscalYear, session.getSettings().isDisableErrors(),
                                        v99Lines);
                        resultList.add(result);
                        // The plausibility code is written into the Betrieb's data under field key
                        // "0029s02" before storing. The stored copy replaces the selected Betrieb.
                        betrieb.getBetriebsdatenManager().addField("0029s02",
                                new BigDecimal(result.getPlausibilityCode()));
                        session.setSelectedBetrieb(betriebService.storeBetrieb(betrieb));
                    }
                    catch (FileLoaderException e) {
                        // A missing rule set would fail for every remaining Betrieb, so the loop
                        // stops at once. Nothing is saved, and done() re-enables the main window
                        // instead of opening the selection window.
                        messageDialogService
                                .showError("Fehler",
                                        "Das Regelwerk fÜr das angegebene Wirtschaftsjahr konnte nicht gefunden werden.");
                        checkSuccessful = false;
                        showErrorSelection = false;
                        break;
                    }
                }
                // if we are checking more than one betrieb, the bar will
                // return to the hidden
                // state.
                SwingUtilities.invokeLater(mainWindow::hideResultPane);
                // Results, statistics and the file are written only when every Betrieb was
                // checked. Both save errors are reported in a dialog and do not stop the remaining
                // steps.
                if (checkSuccessful) {
                    saveResults(resultList);
                    generateStatistics(resultList);
                    try {
                        winPlausiFileService.saveFile(session.getCurrentFile());
                    }
                    catch (IOException e) {
                        messageDialogService
                                .showError("Fehler",
                                        "Beim Speichern der Datei ist ein Fehler aufgetreten");
                    }

                }

            }
            return null;
        }

        @Override
        public void done() {

            // Runs on the event dispatch thread after doInBackground ends. When the selection
            // window opens, the main window stays disabled here. Otherwise it is enabled again.
            if (showErrorSelection && errorPrintSelectionWindow != null) {
                errorPrintSelectionWindow.show();
            }
            else {
                mainWindow.enable();
            }
            // The progress window is closed in both branches, including after a cancelled chooser,
            // where it was never shown.
            if (progressBarWindow != null) {
                progressBarWindow.dispose();
            }
        }

    }

    private void generateStatistics(List<PlausibilityResult> resultList) {

        try {
            // Writes a statistics file for the current file from the collected results. A write
            // failure is reported and is not thrown on.
            statisticsService.generateStatisticsFile(resultList, session.getCurrentFile());
        }
        catch (IOException e) {
            messageDialogService.showError("Fehler",
                    "Beim Speichern der Datei ist ein Fehler aufgetreten");
        }
    }

    private void saveResults(List<PlausibilityResult> resultList) {

        // Hands the results to the result bar for storage. showResults below displays them
        // instead.
        mainWindow.getResultBar().saveResults(resultList);
    }

    private void showResults(List<PlausibilityResult> results) {

        mainWindow.getResultBar().showResults(results);
    }

    private class CheckBetriebTask extends SwingWorker<Void, Void> {

        @Override
        public Void doInBackground() {

            // The progress window is shown from the worker thread, and done() disposes of it.
            progressBarWindow.show("Betrieb wird geprüft...");
            int fiscalYear = Converter.stringToInt(DataUtil.getFiscalYearFromString(session
                    .getSettings().getFiscalYear()));
            PlausibilityResult result = null;
            List<PlausibilityResult> resultList = new ArrayList<PlausibilityResult>();
            try {
                // select the editor for the currently active rechtsform
                if (session.isFsnSession() || session.isFisSession()) {
                    session.setCurrentEditor(session.getActiveBereich().getEditoren().get(0));
                }
                else {
                    session.setCurrentEditor(VariablenPlanService
                            .getEditorFromRechtsform(session.getActiveBereich(), session
                                    .getSelectedBetrieb().getSchluessel().getRechtsform()));
                }

                // Only the formular named "V99" is checked, and the break after it ends the loop.
                // This gives at most one check, or none if the editor has no such formular.
                Iterator<Formular> it = session.getCurrentEditor().getFormulare().iterator();
                Formular current;
                while (it.hasNext()) {
                    current = it.next();

                    try {
                        if ("V99".equals(current.getName())) {
                            result = plausibilityService.checkBetriebAndConvertRowList(
                                    session.getSelectedBetrieb(), fiscalYear, session.getSettings()
                                            .isDisableErrors(), current.getZeilen());
                            resultList.add(result);

                            // The cache entry is removed while the session still holds the old
                            // Betrieb object, before storeBetrieb replaces it. A new entry is
                            // built below from the stored copy.
                            session.removeBetriebFromSchluesselCache(session.getSelectedBetrieb());
                            session.getSelectedBetrieb()
                                    .getBetriebsdatenManager()
                                    .addField("0029s02",
                                            new BigDecimal(result.getPlausibilityCode()));
                            // The stored copy returned by the service becomes the selected
                            // Betrieb, so the key fields below are read from it.
                            session.setSelectedBetrieb(betriebService.storeBetrieb(session
                                    .getSelectedBetrieb()));

                            // Rebuilds the cached key from the stored Betrieb with the new
                            // plausibility code as the error flag. The table and the selection
                            // window then show the result of this check.
                            BetriebsKennung kennung = new BetriebsKennung();
                            kennung.setBetriebsart(session.getSelectedBetrieb().getSchluessel()
                                    .getBetriebsart());
                            kennung.setBetriebsnummer(session.getSelectedBetrieb()
                                    .getBetriebsnummer());
                            kennung.setBuchstelle(session.getSelectedBetrieb().getBuchstelle());
                            kennung.setLand(session.getSelectedBetrieb().getLand());
                            kennung.setWaldBesitzArt(session.getSelectedBetrieb()
                                    .getWaldBesitzArt());
                            kennung.setRechtsform(session.getSelectedBetrieb().getSchluessel()
                                    .getRechtsform());
                            kennung.setFehlerKennzeichen(new BigDecimal(result
                                    .getPlausibilityCode()));

                            // The last-check value is taken from the Betrieb's field "0016s02" as
                            // it stands after storing.
                            kennung.setLastCheck(session.getSelectedBetrieb()
                                    .getBetriebsdatenManager().getField("0016s02"));
                            session.addToSchluesselCache(kennung);

                            // Refreshes the main table from the updated session. The selection
                            // window reload is posted to the event dispatch thread.
                            mainWindow.updateMainTable(true);
                            SwingUtilities.invokeLater(betriebSelectionWindow::reload);

                            showResults(resultList);

                            // Marks the current file as changed, because the Betrieb's data now
                            // holds the new code.
                            session.getCurrentFile().setOpenChanges(true);

                            break;
                        }
                    }
                    catch (FileLoaderException fle) {
                        // Thrown again so that the generic catch below does not absorb it. The
                        // outer handler then reports the missing rule set.
                        throw fle;
                    }
                    catch (Exception ex) {
                        // Other failures are logged and reported in a dialog. Because the break
                        // was not reached, the loop goes on with the remaining formulare.
                        Logger.debug("CheckBetriebTask.doInBackground Error=" + ex.getMessage());
                        ex.printStackTrace();
                        messageDialogService.showError("Fehler",
                                "Beim Prüfen des Betriebs ist ein Fehler aufgetreten");
                    }
                }
            }
            catch (FileLoaderException fle) {
                // Reached from the rethrow above or from a failure during editor selection. The
                // user sees the rule set error, and done() still re-enables the window.
                fle.printStackTrace();
                messageDialogService
                        .showError("Fehler",
                                "Das Regelwerk fÜr das angegebene Wirtschaftsjahr konnte nicht gefunden werden.");
            }
            return null;
        }

        @Override
        public void done() {

            // Runs on the event dispatch thread in every case and undoes what checkBetrieb and
            // doInBackground set up: the progress window is closed and the main window enabled and
            // shown.
            progressBarWindow.dispose();
            mainWindow.getWindow().setEnabled(true);
            mainWindow.getWindow().setVisible(true);
        }
    }

    // Setters

    public void setSession(WinPlausiSession session) {

        // Setter injection: every collaborator is assigned here and used without a null check,
        // except session in checkFile and errorPrintSelectionWindow and progressBarWindow in
        // CheckFileTask.done.
        this.session = session;
    }

    public void setFileChooserService(FileChooserService fileChooserService) {

        this.fileChooserService = fileChooserService;
    }

    public void setStatisticsService(StatisticsService statisticsService) {

        this.statisticsService = statisticsService;
    }

    public void setPlausibilityService(PlausibilityService plausibilityService) {

        this.plausibilityService = plausibilityService;
    }

    public void setMainWindow(MainWindow mainWindow) {

        this.mainWindow = mainWindow;
    }

    public void setTextWindow(ShowTextFileWindow textWindow) {

        this.textWindow = textWindow;
    }

    public void setProgressBarWindow(ProgressBarWindow progressBarWindow) {

        this.progressBarWindow = progressBarWindow;
    }

    public void setErrorPrintSelectionWindow(ErrorPrintSelectionWindow errorPrintSelectionWindow) {

        this.errorPrintSelectionWindow = errorPrintSelectionWindow;
    }

    public void setMessageDialogService(MessageDialogService messageDialogService) {

        this.messageDialogService = messageDialogService;
    }

    public void setBetriebService(BetriebService betriebService) {

        this.betriebService = betriebService;
    }

    public void setBetriebSelectionWindow(BetriebSelectionWindow betriebSelectionWindow) {

        this.betriebSelectionWindow = betriebSelectionWindow;
    }

    public void setWinPlausiFileService(WinPlausiFileService winPlausiFileService) {

        this.winPlausiFileService = winPlausiFileService;
    }

}
