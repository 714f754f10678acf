/*
 * Holds the state of one working session: the open file, the selected Betrieb, the area, editor
 * and form, plus the settings and a cache of Betrieb keys. Spring calls afterPropertiesSet, which
 * runs init to create the key cache and load the settings. The settings come from a properties
 * file chosen by session type (FSN, FIS, otherwise LDW), and saveSettings writes back to that same
 * file. The key cache keeps each BetriebsKennung as a compressed byte array, and every lookup
 * decompresses the entries one by one and compares them with equals. Selecting a new form
 * recomputes the short-catalogue rows, leaving out rows for which the selected Betrieb has no
 * values.
 */
package de.ixreno.winplausi.core.model;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsKennung;
import de.ixreno.winplausi.core.model.betrieb.Betriebsdaten;
import de.ixreno.winplausi.core.model.variable.Bereich;
import de.ixreno.winplausi.core.model.variable.Editor;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.core.util.FileUtil;
import de.ixreno.winplausi.core.util.ObjectCompressionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.StringUtils;

public class WinPlausiSession implements InitializingBean {

    private WinPlausiFile currentFile;

    private Betrieb selectedBetrieb;

    private Bereich activeBereich;

    private Editor currentEditor;

    private Formular selectedForm;

    private Settings settings = new Settings();

    private boolean closeAllowed = true;

    private String sessionType;

    /**
     * Compressed BetriebsKennung objects. The list is null until init or resetSchluesselCache
     * runs, so every cache method needs init first. Equal entries may appear more than once.
     */
    private List<byte[]> schluesselCache;

    /**
     * Result of the last short-catalogue computation. While the whole catalogue is enabled it is
     * not recomputed, so it keeps null or its earlier value.
     */
    private List<Zeile> currentRowsFromShortCatalogue;

    /**
     * Runs from afterPropertiesSet, so sessionType must already be set when Spring finishes
     * configuring the bean; otherwise the LDW config file is used.
     */
    final void init() {
        schluesselCache = new ArrayList<>();
        loadSettings();
    }

    final void loadSettings() {
        // The file is chosen in order FSN, then FIS; any other session type, null included, falls
        // back to the LDW file.
        String configPath = "";
        if(isFsnSession()){
            configPath = WinPlausiConstants.CONFIG_FILE_FSN;
        }else if(isFisSession()){
            configPath = WinPlausiConstants.CONFIG_FILE_FIS;
        }else {
            configPath = WinPlausiConstants.CONFIG_FILE_LDW;
        }
        Properties props;
        try {
            props = FileUtil.loadProperties(configPath);
            if (!props.containsKey("winplausi.fiscalyear")) {
                props.put("winplausi.fiscalyear", Settings.getFiscalYearForToday(sessionType));
            }
        }
        catch (IOException e) {
            // If the file cannot be read, the defaults hold only the fiscal year, and an empty
            // file is created so later saves have a target. If creating it fails, the original
            // read error is rethrown as the cause.
            props = new Properties();
            props.put("winplausi.fiscalyear", Settings.getFiscalYearForToday(sessionType));

            File f = new File(configPath);
            try {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            catch (IOException e1) {
                throw new IllegalStateException("Beim Laden der Einstellungen ist ein Fehler aufgetreten",
                        e);
            }
        }

        // Both branches above put the fiscal-year key, so this block runs whenever props is
        // non-null. It replaces the settings object rather than updating the existing one.
        if(props != null && props.containsKey("winplausi.fiscalyear")){
            settings = new Settings();
            settings.setDisableErrors(Boolean.parseBoolean(props.getProperty("winplausi.disableerrors")));
            settings.setWholeCatalogue(Boolean.parseBoolean(props.getProperty("winplausi.wholecatalogue")));
            // The fiscal year is taken from today's date for the session type, not from the stored
            // winplausi.fiscalyear value.
            settings.setFiscalYear(Settings.getFiscalYearForToday(sessionType));
            settings.setWorkDirectory(props.getProperty("winplausi.workdir"));
            // Without a pdfdir key, the PDF directory falls back to the work directory.
            if(props.containsKey("winplausi.pdfdir")){
                settings.setPdfDirectory(props.getProperty("winplausi.pdfdir"));
            }else {
                settings.setPdfDirectory(props.getProperty("winplausi.workdir"));
            }
            settings.setVersion(props.getProperty("winplausi.version"));
            settings.setAutoCalculate(Boolean.parseBoolean(props.getProperty("winplausi.autoCalculate")));
            settings.setShowResultsInWindow(Boolean.parseBoolean(props.getProperty("showResultsInWindow")));
            settings.setFromCellOnly(Boolean.parseBoolean(props.getProperty("winplausi.autoCalculate.fromCellOnly")));
            // The EULA flag is set only when the key exists; otherwise the Settings default stays.
            if(props.containsKey("winplausi.eulaaccepted")){
                settings.setEulaAccepted(Boolean.parseBoolean(props.getProperty("winplausi.eulaaccepted")));
            }
        }
    }

    /**
     * Prüft anhand der Zugriffsrechte ob das File schreibbar ist
     * @return boolean schreibbar
     */
    public boolean isCurrentFileWritable(){
        // Returns false when no file is open.
        return currentFile == null ? false : FileUtil.isWritable(currentFile.getFile());

    }

    public final void saveSettings() throws IOException {
        Properties props = new Properties();
        props.setProperty("winplausi.fiscalyear", settings.getFiscalYear());
        props.setProperty("winplausi.disableerrors", Boolean.valueOf(settings.isDisableErrors()).toString());
        props.setProperty("winplausi.wholecatalogue", Boolean.valueOf(settings.isWholeCatalogue()).toString());
        // Blank directories are filled before writing: the work directory from the execution path,
        // then the PDF directory from the just-filled work directory. For example, if both are
        // empty, both become the execution path.
        if (settings.getWorkDirectory() == null || !StringUtils.hasText(settings.getWorkDirectory()))
            settings.setWorkDirectory(settings.getExecutionPath());
        if (settings.getPdfDirectory() == null || !StringUtils.hasText(settings.getPdfDirectory()))
            settings.setPdfDirectory(settings.getWorkDirectory());
        // Properties rejects null values with a NullPointerException. If a directory is still
        // null, the exception is caught here, a message is printed, and the remaining keys are
        // still written.
        try {
            props.setProperty("winplausi.workdir", settings.getWorkDirectory());
            props.setProperty("winplausi.pdfdir", settings.getPdfDirectory());
        } catch (NullPointerException e) {
            System.err.println("Fehler beim Setzen der Properties!");
        }
        props.setProperty("winplausi.eulaaccepted", Boolean.valueOf(settings.isEulaAccepted()).toString());
        props.setProperty("winplausi.version", settings.getVersion());
        props.setProperty("winplausi.path", settings.getExecutionPath());
        props.setProperty("winplausi.autoCalculate", Boolean.valueOf(settings.isAutoCalculate()).toString());
        props.setProperty("winplausi.autoCalculate.fromCellOnly", Boolean.valueOf(settings.isFromCellOnly()).toString());
        // This key has no winplausi prefix, matching the key loadSettings reads.
        props.setProperty("showResultsInWindow", Boolean.valueOf(settings.isShowResultsInWindow()).toString());


        if (isFsnSession()) {
            FileUtil.saveProperties(props, WinPlausiConstants.CONFIG_FILE_FSN);
        } else if(isFisSession()){
            FileUtil.saveProperties(props, WinPlausiConstants.CONFIG_FILE_FIS);
        } else {
            FileUtil.saveProperties(props, WinPlausiConstants.CONFIG_FILE_LDW);
        }
    }

    public WinPlausiFile getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(WinPlausiFile currentFile) {
        this.currentFile = currentFile;
    }

    public Betrieb getSelectedBetrieb() {
        return selectedBetrieb;
    }

    public void setSelectedBetrieb(Betrieb selectedBetrieb) {
        this.selectedBetrieb = selectedBetrieb;
    }

    public Bereich getActiveBereich() {
        return activeBereich;
    }

    public void setActiveBereich(Bereich activeBereich) {
        this.activeBereich = activeBereich;
    }

    public Formular getSelectedForm() {
        return selectedForm;
    }

    public String getSelectedFormName() {
        if (selectedForm == null)
            return "";
        return selectedForm.getName();
    }

    public void setSelectedForm(Formular selectedForm) {
        // Rows are recomputed only for a non-null form that differs by equals from the current
        // one. Setting null or the same form keeps the previous rows.
        if (selectedForm != null && !selectedForm.equals(this.selectedForm)) {
            retrieveRowsFromShortCatalogue(selectedForm);
        }
        this.selectedForm = selectedForm;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public boolean isCloseAllowed() {
        return closeAllowed;
    }

    public void setCloseAllowed(boolean closeAllowed) {
        this.closeAllowed = closeAllowed;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * Liest die Programmversion aus der About-Datei der Session aus und gibt sie zurück
     * 
     * @return String Programmversion
     * @throws IOException
     *             wenn es Fehler beim Lesen der About-Datei gibt
     */
    public String getCurrentVersion() throws IOException {
        // Reads the session type's about page line by line. The first line starting with
        // "<i>Version" yields the text from a fixed offset after "<i>" up to "</i>". If no line
        // matches, null is returned.
        BufferedReader in = new BufferedReader(new InputStreamReader(getContentUrl().openStream()));

        String inputLine;
        String version = null;
        while ((inputLine = in.readLine()) != null) {
            if (inputLine.startsWith("<i>Version")) {
                version = inputLine.substring(inputLine.indexOf("<i>") + WinPlausiConstants.VERSION_OFFSET, inputLine.indexOf("</i>"));
                break;
            }
        }
        in.close();
        return version;
    }

    public boolean isFsnSession() {
        // The match ignores case, so "fsn" counts; a null type is no match.
        if (sessionType == null)
            return false;
        if (sessionType.equalsIgnoreCase("FSN"))
            return true;
        return false;
    }

    public URL getContentUrl() {
        if (isFsnSession()) {
            return getContentUrl("about_fsn.html");
        } else if(isFisSession()) {
            return getContentUrl("about_fis.html");
        }
        return getContentUrl("about_ldw.html");
    }

    private URL getContentUrl(String url) {
        // Looks the name up on the classpath through the class loader; getResource returns null if
        // no such resource exists.
        return getClass().getClassLoader().getResource(url);
    }

    public boolean isFisSession() {
        if (sessionType == null)
            return false;
        return sessionType.equalsIgnoreCase("FIS");
    }

    public String getSessionType() {
        return sessionType;
    }

    public boolean isLdwSession(){
        if(sessionType == null)
            return false;
        return sessionType.equalsIgnoreCase("LDW");
    }

    public void addToSchluesselCache(BetriebsKennung kennung) {
        // Appends without checking for an equal entry, so the same key can be cached twice.
        schluesselCache.add(ObjectCompressionUtil.compressObject(kennung));
    }

    public void removeBetriebFromSchluesselCache(Betrieb betrieb) {
        // Builds a key from the Betrieb, then decompresses entries until the first equal one and
        // removes only that entry.
        BetriebsKennung kennung = createKennungFromBetrieb(betrieb);
        Iterator<byte[]> it = schluesselCache.iterator();
        while (it.hasNext()) {
            BetriebsKennung currentKennung = (BetriebsKennung) ObjectCompressionUtil.uncompressObject(it.next());
            if (currentKennung.equals(kennung)) {
                it.remove();
                break;
            }
        }

    }

    /**
     * Builds the six-field key. Betriebsart and Rechtsform come from getSchluessel(), which must
     * be non-null.
     */
    private BetriebsKennung createKennungFromBetrieb(Betrieb betrieb) {
        BetriebsKennung kennung = new BetriebsKennung();
        kennung.setBetriebsart(betrieb.getSchluessel().getBetriebsart());
        kennung.setBetriebsnummer(betrieb.getBetriebsnummer());
        kennung.setBuchstelle(betrieb.getBuchstelle());
        kennung.setLand(betrieb.getLand());
        kennung.setWaldBesitzArt(betrieb.getWaldBesitzArt());
        kennung.setRechtsform(betrieb.getSchluessel().getRechtsform());
        return kennung;
    }

    public void removeFromSchluesselCache(BetriebsKennung kennung) {
        // Unlike removeBetriebFromSchluesselCache, this removes every equal entry.
        schluesselCache.removeIf(bytes -> kennung.equals(ObjectCompressionUtil.uncompressObject(bytes)));
    }

    public int getCountBetriebe() {
        // Counts cache entries, duplicates included.
        return schluesselCache.size();
    }

    public BetriebsKennung getKennungByBetrieb(Betrieb betrieb) {
        // Returns the decompressed cached key that equals the one built from betrieb, or null if
        // none matches.
        BetriebsKennung kennung = createKennungFromBetrieb(betrieb);
        Iterator<byte[]> it = schluesselCache.iterator();
        while (it.hasNext()) {
            BetriebsKennung currentKennung = (BetriebsKennung) ObjectCompressionUtil.uncompressObject(it.next());
            if (currentKennung.equals(kennung)) {
                return currentKennung;
            }
        }
        return null;
    }

    public void resetSchluesselCache() {
        // Replaces the list, so a list obtained earlier from getSchluesselCache still holds the
        // old entries.
        schluesselCache = new ArrayList<>();
    }

    public List<byte[]> getSchluesselCache() {
        // Returns the live list, so callers can change the cache directly.
        return schluesselCache;
    }

    public Editor getCurrentEditor() {
        return currentEditor;
    }

    public void setCurrentEditor(Editor currentEditor) {
        this.currentEditor = currentEditor;
    }

    public void afterPropertiesSet() {
        init();
    }

    /**
     * Ermittelt die Zeilen des Formulars für den Kurzkatalog, d. h. ohne Zeilen,
     * für die der ausgewählte Betrieb keine Werte hat.
     */
    public void retrieveRowsFromShortCatalogue(Formular formular) {
        // Returns without touching the stored rows when the form or its row list is null.
        if (formular == null || formular.getZeilen() == null)
            return;

        // With the whole catalogue enabled, nothing is computed and the field keeps whatever it
        // held.
        if (!settings.isWholeCatalogue()) {
            try {
                // A copy, so removing rows leaves the form's own list unchanged. Without a Betrieb
                // or its data, every row is kept.
                currentRowsFromShortCatalogue = new ArrayList<>(formular.getZeilen());
                if (selectedBetrieb != null && selectedBetrieb.getBetriebsdatenManager() != null
                        && selectedBetrieb.getBetriebsdatenManager().getDaten() != null) {
                    Map<String, Betriebsdaten> daten = selectedBetrieb.getBetriebsdatenManager().getDaten();

                    Iterator<Zeile> iterator = currentRowsFromShortCatalogue.iterator();
                    while (iterator.hasNext()) {
                        Zeile zeile = iterator.next();
                        Iterator<Variable> variables = zeile.getVariablen().iterator();
                        // A row is kept when any of its variables has a data entry with a non-null
                        // Wert. Example: with variables A and B, A mapped to a null Wert and B
                        // absent, the row is removed; it is kept once B has a Wert. A row without
                        // variables is removed.
                        boolean empty = true;
                        while (variables.hasNext()) {
                            Variable variable = variables.next();
                            if (daten.get(variable.getName()) != null && daten.get(variable.getName()).getWert() != null) {
                                empty = false;
                            }
                        }
                        if (empty) {
                            iterator.remove();
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are only printed, so the field may hold a partly filtered list.
                System.err.println("Fehler bei retrieveRowsFromShortCatalogue: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public List<Zeile> getCurrentRowsFromShortCatalogue(Formular formular) {
        // Always recomputes for the given form before returning.
        retrieveRowsFromShortCatalogue(formular);
        return currentRowsFromShortCatalogue;
    }

    public List<Zeile> getCurrentRowsFromShortCatalogue() {
        // Computes only when nothing is stored yet; otherwise it returns the last result, even if
        // the Betrieb or the settings changed since.
        if (currentRowsFromShortCatalogue == null) {
            retrieveRowsFromShortCatalogue(selectedForm);
        }
        return currentRowsFromShortCatalogue;
    }
}
