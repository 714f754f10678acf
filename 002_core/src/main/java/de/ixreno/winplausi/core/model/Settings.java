/*
 * Holds the user's application settings as plain properties and works out the default fiscal year
 * for a session type. The fiscal year is derived from today's date but capped at the newest
 * variablenplan year directory that holds the matching XML file. FSN and FIS sessions start from
 * the previous calendar year. LDW starts from the current year and is then turned into a combined
 * year text by DataUtil. When no matching directory is found, the cap falls to 0.
 */
package de.ixreno.winplausi.core.model;

import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.FileUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class Settings {

  private static final Logger LOGGER = LoggerFactory.getLogger(Settings.class);

  /**
   * Read once when the class loads, so changing the log level at runtime does not switch the debug
   * output on or off.
   */
  private static final boolean IS_DEBUG = LOGGER.isDebugEnabled();

  /**
   * Resource patterns in which the wildcard segment is the year directory.
   */
  private static final String LDW_XML = "variablenplan/*/ldw.xml";

  private static final String FSN_XML = "variablenplan/*/fsn.xml";

  private static final String FIS_XML = "variablenplan/*/fis.xml";

  private static final String SLASH = "/";

  private boolean eulaAccepted = false;

  /**
   * Defaults for a fresh settings object: errors can be disabled, the whole catalogue is used, and
   * automatic calculation is off.
   */
  private boolean disableErrors = true;

  private boolean wholeCatalogue = true;

  private boolean autoCalculate = false;

  private boolean fromCellOnly = false;

  private String fiscalYear = "";

  private String workDirectory = "";

  /**
   * Unlike the work directory, which starts as "", this starts as null.
   */
  private String pdfDirectory = null;

  private String version;

  private String executionPath;

  private String externalRuleFile;

  /**
   * Matching is case-insensitive, and any other type falls back to the LDW rule. A null
   * sessionType throws NullPointerException. Example: if the current year is Y and the newest
   * fis.xml directory is Y-1, "FIS" gives "Y-1"; if that directory were Y-2, the result would be
   * Y-2 and an error would be logged.
   */
  public static String getFiscalYearForToday(String sessionType) {
    if (sessionType.equalsIgnoreCase("LDW")) {
      return getYearForLdw();
    } else if (sessionType.equalsIgnoreCase("FIS")) {
      return getYearForFis();
    } else if (sessionType.equalsIgnoreCase("FSN")) {
      return getYearForFsn();
    } else {
      return getYearForLdw();
    }
    
  }
  
  private static String getYearForFis() {
    // The candidate is the previous calendar year, capped by the newest FIS plan year.
    int maxYear = getMaxYear(getYearToday() - 1, getMaxYearFromVariablenplanDirectory(FIS_XML));
    String text = "" + maxYear;
    if (IS_DEBUG) {
      LOGGER.debug(text);
    }
    return text;
  }
  
  private static String getYearForFsn() {
    int maxYear = getMaxYear(getYearToday() - 1, getMaxYearFromVariablenplanDirectory(FSN_XML));
    String text = "" + maxYear;
    if (IS_DEBUG) {
      LOGGER.debug(text);
    }
    return text;
  }
  
  private static String getYearForLdw() {
    // LDW uses the current year rather than the previous one, and the capped year goes through
    // DataUtil.createFiscalYearCombination instead of being printed as a plain number.
    int maxYear = getMaxYear(getYearToday(), getMaxYearFromVariablenplanDirectory(LDW_XML));
    String text = DataUtil.createFiscalYearCombination(maxYear);
    if (IS_DEBUG) {
      LOGGER.debug(text);
    }
    return text;
  }

  /**
   * Returns the smaller of the two years. The error is logged only when the date-based year
   * exceeds the newest plan year, which includes the case where no plan was found and the plan
   * year is 0.
   */
  private static int getMaxYear(int maxYear, int maxYearFromVariablenplan) {
    if (maxYear > maxYearFromVariablenplan) {
      LOGGER.error("Der aktuelle Variablenplan fehlt!");
      maxYear = maxYearFromVariablenplan;
    }
    return maxYear;
  }

  private static int getYearToday() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());
    int maxYear = cal.get(Calendar.YEAR);
    return maxYear;
  }

  // highest year among the variablenplan subdirectories that contain the given file
  private static int getMaxYearFromVariablenplanDirectory(String xmlFile) {
    // Stays 0 when no resource matches or resolution fails.
    int maxYear = 0;
    try {
      ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
      try {
        Resource[] resources = resolver.getResources(xmlFile);
        for (Resource resource : resources) {
          // Backslashes are turned into slashes first, so Windows-style paths split the same way.
          // The second-to-last token is the directory that directly holds the XML file.
          String[] tokens = resource.getURL().getPath().replace('\\', '/').split(SLASH);
          // At least three tokens are required, so a path too short to have a parent directory is
          // skipped.
          if (tokens.length > 2) {

            String filename = tokens[tokens.length - 2];
            if (IS_DEBUG) {
              LOGGER.debug("URL=" + resource.getURL().getPath());
            }
            if (IS_DEBUG) {
              LOGGER.debug("filename=" + filename);
            }

            // Only directory names of four digits beginning with 20 count; other names are
            // ignored.
            if (filename.matches("20\\d{2}")) {
              try {
                int currentYear = Integer.parseInt(filename);
                if (currentYear > maxYear) {
                  maxYear = currentYear;
                }
              } 
              catch (NumberFormatException ignore) {
              }
            }
          }
        }
      } catch (IOException e) {
        // The wrapped IOException is caught by the outer handler, so the method never throws. It
        // prints the stack trace and returns the year found so far.
        throw new RuntimeException(e);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return maxYear;
  }

  public boolean isDisableErrors() {
    return disableErrors;
  }

  public void setDisableErrors(boolean disableErrors) {
    this.disableErrors = disableErrors;
  }

  /**
   * Declared among the accessors but defaults to false like the other flags.
   */
  private boolean showResultsInWindow = false;

  public void setShowResultsInWindow(boolean showResultsInWindow) {
    this.showResultsInWindow = showResultsInWindow;
  }

  public boolean isShowResultsInWindow() {
    return showResultsInWindow;
  }

  public boolean isWholeCatalogue() {
    return wholeCatalogue;
  }

  public void setWholeCatalogue(boolean wholeCatalogue) {
    this.wholeCatalogue = wholeCatalogue;
  }

  public String getFiscalYear() {
    return fiscalYear;
  }

  public void setFiscalYear(String fiscalYear) {
    this.fiscalYear = fiscalYear;
  }

  public String getWorkDirectory() {
    return workDirectory;
  }

  public void setWorkDirectory(String workDirectory) {
    this.workDirectory = workDirectory;
  }

  public boolean isWorkDirectoryWritable() {
    // A null directory reports false without calling FileUtil. The default "" is not null, so the
    // check is passed on to FileUtil.
    return workDirectory == null ? false : FileUtil.isWritable(workDirectory);
  }

  public boolean isEulaAccepted() {
    return eulaAccepted;
  }

  public void setEulaAccepted(boolean eulaAccepted) {
    this.eulaAccepted = eulaAccepted;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getExecutionPath() {
    return executionPath;
  }

  public void setExecutionPath(String executionPath) {
    this.executionPath = executionPath;
  }

  public boolean isAutoCalculate() {
    return autoCalculate;
  }

  public void setAutoCalculate(boolean autoCalculate) {
    this.autoCalculate = autoCalculate;
  }

  public boolean isFromCellOnly() {
    return fromCellOnly;
  }

  public void setFromCellOnly(boolean fromCellOnly) {
    this.fromCellOnly = fromCellOnly;
  }

  public void setExternalRuleFile(String externalRuleFile) {
    this.externalRuleFile = externalRuleFile;
  }

  public String getPdfDirectory() {
    return pdfDirectory;
  }

  public void setPdfDirectory(String pdfDirectory) {
    this.pdfDirectory = pdfDirectory;
  }
}
