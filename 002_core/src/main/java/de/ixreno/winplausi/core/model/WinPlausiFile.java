/*
 * Represents one CSV work file of a session and passes Betrieb storage on to a BetriebService. The
 * session decides whether Betriebe are keyed by Waldbesitzart (FSN) or by Buchstelle, which
 * governs lookup, key replacement and the search for error text. The file also holds HTML error
 * output. It can cut out the block for one Betrieb and split it into pages of lines.
 */
package de.ixreno.winplausi.core.model;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.service.BetriebService;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WinPlausiFile {

  /**
   * Number of characters kept before the "BETRIEB&nbsp;" marker when a Betrieb's error block is
   * cut out, so the HTML in front of the marker stays with it.
   */
  private static final int HTML_BETRIEB_LENGTH = 31;
  
  private File file;

  public File getFile() {
    return file;
  }

  /**
   * Stays null until error output is set; the error methods then return "" or an empty list.
   */
  private String errorFileContents = null;

  private boolean openChanges = false;

  private BetriebService betriebService;

  private WinPlausiSession session;

  public WinPlausiFile(String dir, String fileName, WinPlausiSession session,
      BetriebService betriebService) {
    // The ".csv" extension is added here, but not in the path-based constructor below.
    file = new File(dir, addFileExtensionIfNeeded(fileName));
    this.session = session;
    this.betriebService = betriebService;
  }
  
  public WinPlausiFile(String path, WinPlausiSession session,
      BetriebService betriebService) {
    this.session = session;
    this.betriebService = betriebService;

    // A backslash takes priority. Only if the path has none is '/' used, and the path is split at
    // the last occurrence of the chosen separator.
    char usedSeparator = ' ';
    if (path.lastIndexOf('\\') > -1) {
      usedSeparator = '\\';
    } else if (path.lastIndexOf('/') > -1) {
      usedSeparator = '/';
    }
    
    if (usedSeparator == ' ') {
      // A bare name with no separator is resolved against the working directory, so "x.csv"
      // becomes user.dir + "/x.csv".
      file = new File(System.getProperty("user.dir") + "/" + path);
    } else {
      // For example, "data\\in\\x.csv" gives parent "data\\in" and name "x.csv".
      file = new File(path.substring(0, path.lastIndexOf(usedSeparator)), path.substring(path.lastIndexOf(usedSeparator) + 1));
    }
  }

  public String getCompletePath() {
    try {
      // Resolves the path through the file system; an IOException yields null instead of a path.
      return file.getCanonicalPath();
    } 
    catch (IOException e) {
      return null;
    }
  }

  public Betrieb getBetrieb(BetriebsSchluessel schluessel) {
    // FSN keys use Waldbesitzart in the place where other sessions use Buchstelle; Betriebsnummer
    // and Land are shared.
    if (session.isFsnSession()) {
      return betriebService.getFsnBetriebByCharacteristics(
          schluessel.getWaldBesitzArt(), schluessel.getBetriebsnummer(),
          schluessel.getLand());
    } else {
      return betriebService.getWinBetriebByCharacteristics(
          schluessel.getBuchstelle(), schluessel.getBetriebsnummer(),
          schluessel.getLand());
    }
  }

  public Betrieb getWinBetriebByCharacteristics(int buchstelle, int betriebsnummer,
      int land) {
    return betriebService.getWinBetriebByCharacteristics(buchstelle,
        betriebsnummer, land);
  }

  public Betrieb getFsnBetriebByCharacteristics(int waldBesitzArt,
      int betriebsnummer, int land) {
    return betriebService.getFsnBetriebByCharacteristics(waldBesitzArt,
        betriebsnummer, land);
  }

  public void addAllBetriebe(List<Betrieb> betriebe) {
    Iterator<Betrieb> it = betriebe.iterator();
    while (it.hasNext()) {
      Betrieb current = it.next();
      addBetrieb(current);
    }
  }

  public void addBetrieb(Betrieb betrieb) {
    betriebService.storeBetrieb(betrieb);
  }

  public void removeBetrieb(Betrieb betrieb) {
    betriebService.removeBetrieb(betrieb);
  }

  public void replaceBetrieb(BetriebsSchluessel oldKey, Betrieb newBetrieb) {
    if (session.isFsnSession()) {
      replaceFsnBetrieb(oldKey, newBetrieb);
    } else {
      replaceWinBetrieb(oldKey, newBetrieb);
    }
  }

  /**
   * Loads the stored Betrieb under the old key, gives it the new key and copies the five key parts
   * into the Betriebsdaten fields. It then stores the updated object again, keeping its other
   * data.
   */
  private void replaceWinBetrieb(BetriebsSchluessel oldKey, Betrieb newBetrieb) {
    Betrieb oldBetrieb = betriebService.findBySchluessel(oldKey);

    oldBetrieb.setSchluessel(newBetrieb.getSchluessel());
    // Each key part is also written as a BigDecimal into a fixed field, so the field data matches
    // the new key.
    oldBetrieb.getBetriebsdatenManager().addField("0001s02",
        new BigDecimal(newBetrieb.getSchluessel().getBuchstelle()));
    oldBetrieb.getBetriebsdatenManager().addField("0002s02",
        new BigDecimal(newBetrieb.getSchluessel().getBetriebsnummer()));
    oldBetrieb.getBetriebsdatenManager().addField("0003s02",
        new BigDecimal(newBetrieb.getSchluessel().getLand()));
    oldBetrieb.getBetriebsdatenManager().addField("0019s02",
        new BigDecimal(newBetrieb.getSchluessel().getBetriebsart()));
    oldBetrieb.getBetriebsdatenManager().addField("0020s02",
        new BigDecimal(newBetrieb.getSchluessel().getRechtsform()));

    betriebService.storeBetrieb(oldBetrieb);
  }

  private void replaceFsnBetrieb(BetriebsSchluessel oldKey, Betrieb newBetrieb) {
    Betrieb oldBetrieb = betriebService.findBySchluessel(oldKey);

    // Unlike the non-FSN path, the old entry is removed before the key changes and is stored again
    // at the end.
    betriebService.removeBetrieb(oldBetrieb);

    oldBetrieb.setSchluessel(newBetrieb.getSchluessel());
    // This value is taken from the new Betrieb itself rather than from its key, and only three
    // fields are updated here.
    oldBetrieb.getBetriebsdatenManager().addField("0001s02",
        new BigDecimal(newBetrieb.getWaldBesitzArt()));
    oldBetrieb.getBetriebsdatenManager().addField("0002s02",
        new BigDecimal(newBetrieb.getSchluessel().getBetriebsnummer()));
    oldBetrieb.getBetriebsdatenManager().addField("0003s02",
        new BigDecimal(newBetrieb.getSchluessel().getLand()));

    betriebService.storeBetrieb(oldBetrieb);
  }

  public String getDir() {
    return file.getParent();
  }

  public String getFileName() {
    return file.getName();
  }

  /**
   * Only points the object at a new location; nothing on disk is touched here.
   */
  public void moveFile(String path, String fileName) {
    file = new File(path, addFileExtensionIfNeeded(fileName));
  }

  /**
   * Being final, subclasses cannot change this mapping, which the first constructor relies on. The
   * check ignores case, so "A.CSV" stays unchanged, while "a" becomes "a.csv".
   */
  public final String addFileExtensionIfNeeded(String fileName) {
    StringBuilder sb = new StringBuilder(fileName);
    // Endung anfuegen wenn sie noch nicht vorhanden ist
    if (!fileName.toLowerCase().endsWith(".csv")) {
      sb.append(".csv");
    }
    return sb.toString();
  }

  public boolean isOpenChanges() {
    return openChanges;
  }

  public void setOpenChanges(boolean openChanges) {
    this.openChanges = openChanges;
  }

  public String getErrorFileContents() {
    return errorFileContents;
  }

  public void setErrorFileContents(String errorFileContents) {
    this.errorFileContents = errorFileContents;
  }

  /**
   * Cuts one Betrieb's section out of the HTML error text. Example: Buchstelle 12 and
   * Betriebsnummer 345 give the key "BETRIEB&nbsp;12&nbsp;345&nbsp;". The section runs from 31
   * characters before that key up to the next "BETRIEB&nbsp;". The trailing &nbsp; keeps 345 from
   * matching 3456.
   */
  public String getErrorsForBetrieb(Betrieb betrieb) {

    if (errorFileContents != null) {

      StringBuilder searchString = new StringBuilder("BETRIEB");
      searchString.append("&nbsp;");
      if (session.isFsnSession()) {
        searchString.append(betrieb.getWaldBesitzArt());
      } else {
        searchString.append(betrieb.getBuchstelle());
      }
      searchString.append("&nbsp;");
      searchString.append(betrieb.getBetriebsnummer());
      searchString.append("&nbsp;");

      int startIndex = errorFileContents.indexOf(searchString.toString());

      // The search for the end starts just past the marker word, so the match found at startIndex
      // is not picked up again.
      int endIndex = errorFileContents.indexOf("BETRIEB&nbsp;", startIndex
          + "BETRIEB&nbsp;".length());
      if (startIndex > -1 && endIndex > -1) {
        // Math.max stops the 31-character look-back from going below the start of the text.
        return errorFileContents.substring(Math.max(0, startIndex - HTML_BETRIEB_LENGTH), endIndex);
      } 
      else if (startIndex > -1) {
        // For the last Betrieb in the text, no later marker exists, so everything to the end is
        // returned.
        return errorFileContents.substring(Math.max(0, startIndex - HTML_BETRIEB_LENGTH));
      } 
      else {
        return "";
      }

    } 
    else {
      return "";
    }
  }

  public List<String> getErrorLinesPerPage() {
    // Reads from the session's current file and selected Betrieb, not from this instance, with 33
    // lines per page.
    return session.getCurrentFile().getErrorsForBetrieb(session.getSelectedBetrieb(), 33);
  }

  /**
   * Splits the error text on "<br />" and groups the lines into pages of rowsPerPage lines, adding
   * the break back after each line. Example: 70 lines at 33 per page give pages of 33, 33 and 4
   * lines. When rowsPerPage is 0 or less, no page fills, so one page holds every line. Null error
   * contents give an empty list.
   */
  public List<String> getErrorsForBetrieb(Betrieb betrieb, int rowsPerPage) {

    List<String> errors = new ArrayList<String>();
    for (int i = 0; i < 2; i++) {

      if (errorFileContents != null) {

        // die Fehler des Betriebs; ohne gewaehlten Betrieb (Fehlerdruck nach der Dateipruefung) die aller Betriebe
        String text = betrieb == null ? errorFileContents : getErrorsForBetrieb(betrieb);
        String[] lines = text.split("<br />");
        StringBuilder page = new StringBuilder("");

        // The loop variable i is reset here to count lines, so the check against lines.length can
        // close the last, partly filled page.
        i = 0;
        int linePerPage = 0;
        for (String line : lines) {
          // A new page is started only after the previous one has been added.
          if (linePerPage == 0) {
            page = new StringBuilder("");
          }
          i++;
          linePerPage++;
          page.append(line);
          page.append("<br />");
          if (linePerPage == rowsPerPage || i == lines.length) {
            errors.add(page.toString());
            linePerPage = 0;
          }
        }
      }
    }

    return errors;
  }

  public int getCountBetriebe() {
    return betriebService.getBetriebsCount();
  }
}
