/*
 * Moves Betriebe between CSV files on disk and the BetriebService store. load reads every Betrieb
 * through a BetriebFileService, stores each one the service does not yet have and puts a matching
 * BetriebsKennung into the session key cache, with error counts taken from a sibling .log file. It
 * then throws if any Betrieb turned up more than once; otherwise it copies a sibling .html file
 * into the WinPlausiFile. saveBetriebeToFile goes the other way: for each key it fetches the
 * Betrieb and writes its body lines. betriebService and session must be set through their setters
 * before either direction is used.
 */
package de.ixreno.winplausi.core.service.betrieb;

import de.ixreno.winplausi.core.constants.WinPlausiConstants.Statistics;
import de.ixreno.winplausi.core.model.WinPlausiFile;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsKennung;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.FileUtil;
import de.ixreno.winplausi.core.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WinPlausiFileService {

    private static final String LISTENZEICHEN = "  - ";
    private static final String LINE_SEPARATOR = "line.separator";
    private static final String ERROR_BETRIEB_MEHRFACH_5 = "und importieren Sie die Datei nochmals!";
    private static final String ERROR_BETRIEB_MEHRFACH_4 = "dass jeder Betrieb nur einmal in der Datei vorliegt,";
    private static final String ERROR_BETRIEB_MEHRFACH_3 = "Bitte löschen Sie die Betriebe so,";
    private static final String LAND = " Land: ";
    private static final String BETRIEBSNUMMER = " Betriebsnummer: ";
    private static final String BUCHSTELLE = "Buchstelle: ";
    private static final String ERROR_BETRIEB_MEHRFACH_2 = "Folgende Betriebe kommen mehrfach vor;";
    private static final String ERROR_BETRIEB_MEHRFACH_1 = "Jeder Betrieb darf nur einmal vorkommen!";
    private static final int ADD_CHARS_MAJOR_COUNT = 8;

    
    private BetriebService betriebService;
    private WinPlausiSession session;
    
    /**
     * Writes every key the service knows. The open-changes flag is cleared only if writing
     * finished, because an IOException leaves the method before that line.
     */
    public void saveFile(WinPlausiFile file) throws IOException {
	this.saveBetriebeToFile(file, betriebService.findAllSchluessel());
	file.setOpenChanges(false);
    }
    
    /**
     * A null list returns at once without creating or touching the file. For each key, an FSN
     * session looks the Betrieb up by WaldBesitzArt, and any other session looks it up by
     * Buchstelle.
     */
    public void saveBetriebeToFile(WinPlausiFile file, List<BetriebsSchluessel> betriebe) throws IOException {
        if(betriebe!=null) {
            BetriebsSchluessel currentSchluessel;
            List<String> csvList;
            Iterator<BetriebsSchluessel> betriebIt = betriebe.iterator();
            String current;
            // Opening the FileWriter truncates any existing file before the first row is written.
            FileWriter fw = new FileWriter(file.getCompletePath());
            PrintWriter out = new PrintWriter(fw);
            Iterator<String> csvIterator;
            try {
                while (betriebIt.hasNext()) {
                    currentSchluessel = betriebIt.next();
                    csvList = new ArrayList<>();
                    if(session.isFsnSession()) {
                	    BetriebFactory.addBody(betriebService.getFsnBetriebByCharacteristics(currentSchluessel.getWaldBesitzArt(), currentSchluessel.getBetriebsnummer(), currentSchluessel.getLand()), csvList);
                    } else {
                        BetriebFactory.addBody(betriebService.getWinBetriebByCharacteristics(currentSchluessel.getBuchstelle(), currentSchluessel.getBetriebsnummer(), currentSchluessel.getLand()), csvList);
                    }
                    csvIterator = csvList.iterator();
                    while (csvIterator.hasNext()) {
                        current = csvIterator.next();
                        // Every dot in the line becomes a comma, so "1.5" is written as "1,5".
                        out.println(current.replace('.', ','));
                    }
                }
            } finally {
                fw.close();
                out.close();
            }
        }
    	
    }
    
    /**
     * Counts every Betrieb read by the last load, duplicates included.
     */
    private int countBetriebe = 0;
    public int getCountBetriebe() { return countBetriebe; }
    
    private WinPlausiFile winPlausiFile = null;
    public WinPlausiFile getFile() { return winPlausiFile; }
    
    private BetriebFileService manager = null;
    public BetriebFileService getManager() { return manager; }

    /**
     * Holds the Betrieb read most recently by load.
     */
    private Betrieb betrieb=null;
    public Betrieb getBetrieb() {
	return betrieb;
    }
    
    /**
     * Load an WinPlausi-File and save the Betriebe to DB if they don't exist yet.
     * 
     * @param file to load
     */
    public void load(WinPlausiFile file) {
	this.winPlausiFile = file;
	try {
	    // An IOException here or while iterating is only logged at debug level, and load then
	    // carries on with the .html step.
	    manager = new BetriebFileService(this.winPlausiFile.getCompletePath());	    
	    Iterator<Betrieb> iterator = manager.getBetriebIterator();
	    // Keyed by Betrieb equality. Each value is an occurrence count: the first repeat stores 2,
	    // and each later one adds 1, so three equal entries end at 3.
	    Map<Betrieb, Integer> mehrfacheBetriebe = new HashMap<>();
	    countBetriebe=0;
            // If Betrieb is not present yet, create Betriebsschluessel
	    while(iterator.hasNext()) {
		countBetriebe++;
		betrieb = iterator.next();
		if(!betriebService.hasBetrieb(betrieb)) {
                    BetriebsKennung kennung = new BetriebsKennung();
                    kennung.setBetriebsnummer(betrieb.getBetriebsnummer());
                    kennung.setBuchstelle(betrieb.getBuchstelle());
                    kennung.setLand(betrieb.getLand());
                    kennung.setWaldBesitzArt(betrieb.getWaldBesitzArt());
                    // Rechtsform, Betriebsart, the last check and the error flag are filled only
                    // when the Betrieb has a data manager.
                    if(betrieb.getBetriebsdatenManager()!=null) {
                        kennung.setRechtsform(betrieb.getSchluessel().getRechtsform());
                        kennung.setBetriebsart(betrieb.getSchluessel().getBetriebsart());
                        kennung.setLastCheck(betrieb.getBetriebsdatenManager().getField("0016s02"));
                        kennung.setFehlerKennzeichen(betrieb.getBetriebsdatenManager().getField("0029s02"));
                    }
                    // Error counts are read before the key is cached, so the cached key already
                    // carries them.
                    retrieveStatisticInformation(betrieb, kennung, winPlausiFile);
                    session.addToSchluesselCache(kennung);
		    betriebService.storeBetrieb(betrieb);
		} else {
		    int count = 2;
		    if(mehrfacheBetriebe.containsKey(betrieb)) {
			count = mehrfacheBetriebe.get(betrieb);
			count++;
		    }
		    mehrfacheBetriebe.put(betrieb, count);
		}		
	    }
	    // Runs only after the whole file has been read, so Betriebe stored earlier stay stored.
	    // This IllegalStateException is not caught by the IOException handler, so the .html step
	    // and the cache refill are skipped.
	    if(!mehrfacheBetriebe.isEmpty()) {
		String sep = System.getProperty(LINE_SEPARATOR);
		StringBuilder errorBuffer = new StringBuilder(ERROR_BETRIEB_MEHRFACH_1);
		errorBuffer.append(sep);
		errorBuffer.append(ERROR_BETRIEB_MEHRFACH_2);
		errorBuffer.append(sep);
		for(Betrieb mehrfachBetrieb : mehrfacheBetriebe.keySet()) {
		    errorBuffer.append(LISTENZEICHEN);
		    errorBuffer.append(mehrfacheBetriebe.get(mehrfachBetrieb));
		    errorBuffer.append(" mal: ");
		    errorBuffer.append(BUCHSTELLE);
		    errorBuffer.append(mehrfachBetrieb.getBuchstelle());
		    errorBuffer.append(BETRIEBSNUMMER);
		    errorBuffer.append(mehrfachBetrieb.getBetriebsnummer());
		    errorBuffer.append(LAND);
		    errorBuffer.append(mehrfachBetrieb.getLand());
		    errorBuffer.append(sep);
		}
		errorBuffer.append(ERROR_BETRIEB_MEHRFACH_3);
		errorBuffer.append(sep);
		errorBuffer.append(ERROR_BETRIEB_MEHRFACH_4);
		errorBuffer.append(sep);
		errorBuffer.append(ERROR_BETRIEB_MEHRFACH_5);
		throw new IllegalStateException(errorBuffer.toString());
	    }
	} catch(IOException exception) {
	    Logger.debug("Beim Laden der angegebenen Datei ist ein Fehler aufgetreten");
	}

        // The path is cut at the first ".csv", matched case-insensitively, so "Daten.CSV" becomes
        // "Daten.html". A path without ".csv" makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        File errorFile = new File(winPlausiFile.getCompletePath().substring(0, winPlausiFile.getCompletePath().toLowerCase().indexOf(".csv")) + ".html");
        if(errorFile.exists()) {
            List<String> errors = FileUtil.load(winPlausiFile.getCompletePath().substring(0, winPlausiFile.getCompletePath().toLowerCase().indexOf(".csv")) + ".html");
            if(errors!=null) {
        	Iterator<String> errorsIt = errors.iterator();
        	StringBuilder errorBuff = new StringBuilder();
        	while(errorsIt.hasNext()) {
        	    // Lines are joined without any separator.
        	    errorBuff.append(errorsIt.next());
        	}
        	winPlausiFile.setErrorFileContents(errorBuff.toString());
            }
        }
        betriebService.findAllSchluessel(); //Fill into BetriebService-Cache
    }



    
    /**
     * Uses the same path derivation with ".log", and the file is read again for each new Betrieb.
     */
    private void retrieveStatisticInformation(Betrieb betrieb, BetriebsKennung kennung, WinPlausiFile file) {
        File statFile = new File(file.getCompletePath().substring(0, file.getCompletePath().toLowerCase().indexOf(".csv")) + ".log");
        if (statFile.exists()) {
            List<String> lines = FileUtil.load(file.getCompletePath().substring(0, file.getCompletePath().toLowerCase().indexOf(".csv")) + ".log");
            fillErrorCounts(betrieb, kennung, lines);
        }
    }

    /**
     * Only the first line that starts with the search string is used. No match leaves both counts
     * unset, and a count that does not parse leaves just that field unset.
     */
    private void fillErrorCounts(Betrieb betrieb, BetriebsKennung kennung, List<String> lines) {
        if(lines!=null) {
        Iterator<String> it = lines.iterator();
        String currentLine;
        String searchString = "";
        // FSN files key the line by WaldBesitzArt in the place where other files have the
        // Buchstelle.
        if (session.isFsnSession()) {
            searchString = this.generateSearchString(betrieb.getLand(), betrieb.getWaldBesitzArt(),
        	    betrieb.getBetriebsnummer());
        } else {
            searchString = this.generateSearchString(betrieb.getLand(), betrieb.getBuchstelle(),
        	    betrieb.getBetriebsnummer());
        }
        while (it.hasNext()) {
            currentLine = it.next();
            if (currentLine.startsWith(searchString)) {
        	try {
        	    kennung.setCountMajor(Integer.parseInt(this.fillMajorCount(currentLine, searchString)));
        	} catch (NumberFormatException e) {
        	}
        	try {
        	    kennung.setCountMinor(Integer.parseInt(this.fillMinorCount(currentLine, searchString)));
        	} catch (NumberFormatException e) {
        	}
        	break;
            }
        }
        }
    }

    /**
     * The prefix is Land padded with spaces to RESERVED_SPACE_LAND, then the enriched second key,
     * a space, the enriched number and a space. If Land has more digits than the reserved width,
     * the space count is negative and no padding is added.
     */
    private String generateSearchString(int land, int bst, int nr) {
        StringBuilder buff = new StringBuilder();
        buff.append(land);
        buff.append(generateSpaceString(Statistics.RESERVED_SPACE_LAND - Integer.toString(land).length()));
        buff.append(DataUtil.enrichBuchstelle(bst));
        buff.append(' ');
        buff.append(DataUtil.enrichBetriebsNummer(nr));
        buff.append(' ');
        return buff.toString();
    }

    private static String generateSpaceString(int amountOfSpaces) {
        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < amountOfSpaces; i++) {
            buff.append(' ');
        }
        return buff.toString();
    }

    private String fillMajorCount(String line, String searchString) {
        // The search string is used as a regex prefix, followed by any 54 characters. The major
        // count is the next 8 characters, trimmed.
        Pattern pattern = Pattern.compile(searchString + ".{54}");
        Matcher matcher = pattern.matcher(line);
        int subStart;
        if (matcher.find()) {
            // The end of the match is the prefix length plus 54, so the count spans that offset up
            // to 8 characters further.
            subStart = matcher.end();
            return line.substring(subStart, subStart + ADD_CHARS_MAJOR_COUNT).trim();
        } else {
            return "";
        }
    }

    private String fillMinorCount(String line, String searchString) {
        // Skips 62 characters after the prefix, which is just past the 8-character major field.
        // Everything after that point, trimmed, is taken as the minor count.
        Pattern pattern = Pattern.compile(searchString + ".{62}");
        Matcher matcher = pattern.matcher(line);
        int subStart;
        if (matcher.find()) {
            subStart = matcher.end();
            return line.substring(subStart).trim();
        } else {
            // An empty result makes parseInt throw NumberFormatException, which the caller
            // swallows.
            return "";
        }
    }
    
    
    public void setBetriebService(BetriebService betriebService) {
	this.betriebService = betriebService;
    }
    
    public void setSession(WinPlausiSession session) {
        this.session = session;
    }
}
