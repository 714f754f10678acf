/*
 * Writes a plain-text plausibility report next to the checked CSV file. generateStatisticsFile
 * first runs generateStatisticValues, which tallies each result into a WinPlausiStatistic and
 * renders one fixed-width row per Betrieb. It then appends a summary header, a two-line column
 * heading, those rows and a table of error frequencies into one StringBuilder, and writes it in a
 * single call. Column widths come from the Statistics constants. The padding helpers append and
 * generateSpaceString never truncate, so an over-long value pushes the rest of its row to the
 * right.
 */
package de.ixreno.winplausi.core.service.plausibility;

import de.ixreno.winplausi.core.ErrorLevel;
import de.ixreno.winplausi.core.ErrorResult;
import de.ixreno.winplausi.core.PlausibilityResult;
import de.ixreno.winplausi.core.constants.WinPlausiConstants.Statistics;
import de.ixreno.winplausi.core.model.WinPlausiFile;
import de.ixreno.winplausi.core.model.WinPlausiStatistic;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.TextUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StatisticsService {
	
	private boolean fsn = false;

	/**
     * Erzeugt aus den Plausibilisierungsergebnissen eine Statistik-Datei.
     * Die Datei wird neben der CSV-Datei mit der Endung ".log" gespeichert.
     * @param results Liste mit den Plausibilisierungsergebnissen.
     * @param file geprueft Datei
     * @throws IOException tritt ein Fehler beim Schreiben der Log-Datei auf
     */	
	public void generateStatisticsFile( List<PlausibilityResult> results, WinPlausiFile file)
			throws IOException {
        // A null list writes nothing and creates no file; an empty list still writes a report with
        // zero counts and no rows.
        if (results!=null) {
            StringBuilder resultBuff = new StringBuilder();
            WinPlausiStatistic stat = generateStatisticValues(results,file);
            appendFileHeader(resultBuff, stat);
            appendHeadingForBetriebsLines(resultBuff);
            // Each row string already ends with a line separator and may carry a continuation
            // line, so the rows are concatenated without adding separators.
            Iterator<String> lineIt = stat.getBetriebsList().iterator();
            while (lineIt.hasNext()) {
                resultBuff.append(lineIt.next());            	
            }
            resultBuff.append(TextUtils.LINE_SEPARATOR);
            resultBuff.append(TextUtils.LINE_SEPARATOR);        
            appendErrorList(resultBuff,stat);
            // The log name is the path up to the first '.csv', found case-insensitively, so
            // 'C:/data/Test.CSV' becomes 'C:/data/Test.log'; a path without '.csv' makes indexOf
            // return -1 and substring throw StringIndexOutOfBoundsException before any file is
            // opened.
            String name = file.getCompletePath().substring(0, file.getCompletePath().toLowerCase().indexOf(".csv"));
            // try-with-resources closes the writer even when write fails; FileWriter(String) uses
            // the platform default encoding and overwrites an existing log.
            try (FileWriter out = new FileWriter(name + ".log" )) {
                out.write(resultBuff.toString());
            }
        }
	}

	/**
	 * Right-aligns the four labels on their colons: each shorter label is preceded by its length
	 * difference to 'Anzahl gepruefter Betriebe: ' (28 chars), e.g. 28 - 18 = 10 spaces before
	 * 'davon Fehlerfrei: ' and 28 - 16 = 12 before both 'mit' labels.
	 */
	private void appendFileHeader(StringBuilder buff, WinPlausiStatistic stat) {
        buff.append("Anzahl gepruefter Betriebe: ");
        buff.append(stat.getBetriebsCount());
        buff.append(TextUtils.LINE_SEPARATOR);
		buff.append(generateSpaceString("Anzahl gepruefter Betriebe: ".length()-"davon Fehlerfrei: ".length()));
        buff.append("davon Fehlerfrei: ");
        buff.append(stat.getErrorFreeCount());
        buff.append(TextUtils.LINE_SEPARATOR);
        buff.append(generateSpaceString("Anzahl gepruefter Betriebe: ".length()-"mit ***-Fehler: ".length()));
        buff.append("mit ***-Fehler: ");
        buff.append(stat.getTotalMajorErrorCount());
        buff.append(TextUtils.LINE_SEPARATOR);
        buff.append(generateSpaceString("Anzahl gepruefter Betriebe: ".length()-"mit   *-Fehler: ".length()));
        buff.append("mit   *-Fehler: ");
        buff.append(stat.getTotalWarnCount());
        buff.append(TextUtils.LINE_SEPARATOR);
        buff.append(TextUtils.LINE_SEPARATOR);
	}
	
	/**
	 * Every result lands in exactly one of the three buckets error-free, major or warning, so
	 * those totals add up to the Betriebe count taken from results.size().
	 */
	private WinPlausiStatistic generateStatisticValues(List<PlausibilityResult> results, WinPlausiFile file) {
		WinPlausiStatistic stat = new WinPlausiStatistic();
		stat.setBetriebsCount(results.size());

        Iterator<PlausibilityResult> resultsIt = results.iterator();
        while (resultsIt.hasNext()) {
            PlausibilityResult currentResult = resultsIt.next();
            int majorErrorCount = 0;
            int warnCount = 0;
            // A result whose error list has entries but none that count (all disabled, or only
            // levels other than MAJOR, MAJOR_DEACTIVABLE and MINOR) is still counted as error-free
            // in the else branch below.
            if (currentResult.getErrors().isEmpty()) {
            	stat.raiseErrorFreeCount();
            } else {
                boolean hasMajor = false;
                boolean hasWarning = false;
                Iterator<ErrorResult> errorIt = currentResult.getErrors().iterator();
                while (errorIt.hasNext()) {
                    ErrorResult currentError = errorIt.next();
                    // Disabled errors are skipped entirely and enter neither the frequency map nor
                    // the row counts; enabled errors of any other level still go into the map via
                    // raiseOrAddError, even though they raise neither count.
                    if (!currentError.isDisabled()) {
                    	stat.raiseOrAddError(currentError);
                    	if (currentError.getErrorLevel()==ErrorLevel.MAJOR_DEACTIVABLE||
                    			currentError.getErrorLevel()==ErrorLevel.MAJOR) {
                    		hasMajor = true;
                    		majorErrorCount++;
                    	} else if (currentError.getErrorLevel()==ErrorLevel.MINOR) {
                    		hasWarning = true;
                    		warnCount++;
                    	}
                    }
                }
                // Major takes precedence: errors [MAJOR, MINOR, MINOR] give row counts 1 and 2 but
                // raise only the total major count.
                if (hasMajor) {
                	stat.raiseTotalMajorErrorCount();
                } else if (hasWarning) {
                	stat.raiseTotalWarnCount();
                } else {
                	stat.raiseErrorFreeCount();
                }
            }
            // The row is built from the Betrieb that file returns for this result's key, so every
            // result's key has to resolve in file.
            stat.addBetriebsLine(
            		generateBetriebsLine(
                    		currentResult.getBetriebsSchluessel(),
                    		majorErrorCount,
                    		warnCount,
                            file));
        }
		return stat;
	}
				
	/**
	 * Left-aligns value in a column of width space; a value as long as or longer than space gets
	 * no padding and is not cut, so the later columns shift.
	 */
	private static void append(StringBuilder buff, String value, int space) {
		buff.append(value);
		for (int i=0;i<space-value.length();i++) {
			buff.append(Statistics.SPACE);
		}
	}

	/**
	 * Reads field variable+'s02' (e.g. '0029s02') from the Betrieb's data manager and renders it
	 * left-aligned, or as a blank column of the same width when the field is absent, keeping the
	 * later columns aligned.
	 */
	private String generateBetriebsLineEntryFromBetriebsManager(Betrieb betrieb, String variable, int reservedSpace) {
		StringBuilder buff = new StringBuilder();
        BigDecimal value = betrieb.getBetriebsdatenManager().getField(variable+"s02");
        if (value!=null) {
        	append(buff, DataUtil.getStrippedStringFromBigDecimal(value), reservedSpace);
        } else {
            buff.append(generateSpaceString(reservedSpace));
        }
		return buff.toString();
	}
	
	private String generateBetriebsLine(BetriebsSchluessel schluessel, int majorErrorCount, int warnCount, WinPlausiFile file) {
		Betrieb betrieb = file.getBetrieb(schluessel);
		String nextLine = null;						
		StringBuilder buff = new StringBuilder();
		append(buff,Integer.toString(betrieb.getLand()),Statistics.RESERVED_SPACE_LAND);
        if (fsn) {
        	append(buff,Integer.toString(betrieb.getWaldBesitzArt()),Statistics.RESERVED_SPACE_BUCHSTELLE);
	    } else {
	    	append(buff,DataUtil.enrichBuchstelle(betrieb.getBuchstelle()),Statistics.RESERVED_SPACE_BUCHSTELLE);      	
	    }
		append(buff,DataUtil.enrichBetriebsNummer(betrieb.getBetriebsnummer()),Statistics.RESERVED_SPACE_NR);
        // Field 0008s02 gets at most 7 characters in its column and the rest moves to a
        // continuation line, e.g. stripped value '123456789' prints '1234567' here and '89' below.
        BigDecimal value = betrieb.getBetriebsdatenManager().getField("0008s02");
        if (value!=null) {
        	// egLength is the printed width used to pad to RESERVED_SPACE_EG_NO; if the difference
        	// is negative, generateSpaceString adds no spaces.
        	int egLength = DataUtil.getStrippedStringFromBigDecimal(value).length();
            if (DataUtil.getStrippedStringFromBigDecimal(value).length()>7) {
            	String cuttedValue = DataUtil.getStrippedStringFromBigDecimal(value).substring(0, 7);
                buff.append(cuttedValue);
                nextLine = DataUtil.getStrippedStringFromBigDecimal(value).substring(7);
                egLength = cuttedValue.length();
            } else {
            	buff.append(DataUtil.getStrippedStringFromBigDecimal(value));
            }
            buff.append(generateSpaceString(Statistics.RESERVED_SPACE_EG_NO-egLength));
        } else {
            buff.append(generateSpaceString(Statistics.RESERVED_SPACE_EG_NO));
        }
        buff.append(generateBetriebsLineEntryFromBetriebsManager(betrieb, "0029",Statistics.RESERVED_SPACE_FKZ));
        buff.append(generateBetriebsLineEntryFromBetriebsManager(betrieb, "0014",Statistics.RESERVED_SPACE_KONSOLIDIERTE));
        buff.append(generateBetriebsLineEntryFromBetriebsManager(betrieb, "0018",Statistics.RESERVED_SPACE_BETRIEBSTYP));
        buff.append(generateBetriebsLineEntryFromBetriebsManager(betrieb, "0019",Statistics.RESERVED_SPACE_BETRIEBSART));
        buff.append(generateBetriebsLineEntryFromBetriebsManager(betrieb, "0020",Statistics.RESERVED_SPACE_RECHTSFORM));
        buff.append(generateBetriebsLineEntryFromBetriebsManager(betrieb, "0023",Statistics.RESERVED_SPACE_BEWIRTSCHAFTUNGSFORM));
        buff.append(generateBetriebsLineEntryFromBetriebsManager(betrieb, "0025",Statistics.RESERVED_SPACE_VERGUETUNG));
        buff.append(generateBetriebsLineEntryFromBetriebsManager(betrieb, "0024",Statistics.RESERVED_SPACE_ABSCHLUSSTAG));
        // The warning count is the last column, so it is appended without padding.
        append(buff,Integer.toString(majorErrorCount),Statistics.RESERVED_SPACE_MAJOR_COUNT);
        buff.append(warnCount);
        // The continuation line, if any, is added before the closing separator so that both lines
        // of one Betrieb stay together.
        buff.append(generate2ndLine(nextLine));
        buff.append(TextUtils.LINE_SEPARATOR);
		return buff.toString();
	}
	
	/**
	 * Returns '' when there is no overflow; otherwise it starts a new line indented by 15 spaces,
	 * the width given to the 'BetriebsNr.' heading, followed by the overflow text.
	 */
	private String generate2ndLine(String nextLine) {
        StringBuilder buff = new StringBuilder();
        if (nextLine!=null) {
        	buff.append(TextUtils.LINE_SEPARATOR);
        	buff.append(generateSpaceString(15));
            buff.append(nextLine);            	
        }
		return buff.toString();
	}
	
	/**
	 * The first heading line names the source field of each column and the second gives short
	 * labels; both use the same Statistics widths as generateBetriebsLine, so headings line up
	 * with the rows.
	 */
	private static void appendHeadingForBetriebsLines(StringBuilder buff) {
		append1stHeadingLine(buff);
		append2ndHeadingLine(buff);
	}
	
	private static void append1stHeadingLine(StringBuilder buff) {
		buff.append("Betriebsliste:");
	    buff.append(TextUtils.LINE_SEPARATOR);
	    append(buff,"BetriebsNr.",15);
	    append(buff,"Eg-",Statistics.RESERVED_SPACE_EG_NO);
	    append(buff,"0029",Statistics.RESERVED_SPACE_FKZ);
	    append(buff,"0014",Statistics.RESERVED_SPACE_KONSOLIDIERTE);
	    append(buff,"0018",Statistics.RESERVED_SPACE_BETRIEBSTYP);
	    append(buff,"0019",Statistics.RESERVED_SPACE_BETRIEBSART);
	    append(buff,"0020",Statistics.RESERVED_SPACE_RECHTSFORM);
	    append(buff,"0023",Statistics.RESERVED_SPACE_BEWIRTSCHAFTUNGSFORM);
	    append(buff,"0025",Statistics.RESERVED_SPACE_VERGUETUNG);
	    append(buff,"0024",Statistics.RESERVED_SPACE_ABSCHLUSSTAG);
	    append(buff,"Anz.***",Statistics.RESERVED_SPACE_MAJOR_COUNT);
	    buff.append("Anz.*");
	    buff.append(TextUtils.LINE_SEPARATOR);		
	}
	
	private static void append2ndHeadingLine(StringBuilder buff) {
	    append(buff,"Ld",Statistics.RESERVED_SPACE_LAND);
	    append(buff,"Bs",Statistics.RESERVED_SPACE_BUCHSTELLE);
	    append(buff,"Nr.",Statistics.RESERVED_SPACE_NR);
	    append(buff,"Nr.",Statistics.RESERVED_SPACE_EG_NO);
	    append(buff,"Fkz",Statistics.RESERVED_SPACE_FKZ);
	    append(buff,"Kons.",Statistics.RESERVED_SPACE_KONSOLIDIERTE);
	    append(buff,"1=HE",Statistics.RESERVED_SPACE_BETRIEBSTYP);
	    append(buff,"1=Lw",Statistics.RESERVED_SPACE_BETRIEBSART);
	    append(buff,"RF",Statistics.RESERVED_SPACE_RECHTSFORM);
	    append(buff,"BwFm",Statistics.RESERVED_SPACE_BEWIRTSCHAFTUNGSFORM);
	    append(buff,"Gbhr",Statistics.RESERVED_SPACE_VERGUETUNG);
	    append(buff,"Datum",Statistics.RESERVED_SPACE_ABSCHLUSSTAG);
	    append(buff,"Fehler",Statistics.RESERVED_SPACE_MAJOR_COUNT);
	    buff.append("Warng");
	    buff.append(TextUtils.LINE_SEPARATOR);
	}
	
	/**
	 * Lists each error number with its count in the iteration order of the statistic's error map;
	 * keys are padded to the width of 'Fehlernummer:' (13 chars) so counts line up under
	 * 'Haeufigkeit:', e.g. key '1234.001' gets 5 spaces plus the separating space.
	 */
	private void appendErrorList(StringBuilder buff,WinPlausiStatistic stat) {
        buff.append("Fehlernummer:");
        buff.append(Statistics.SPACE); // leerzeichen
        buff.append("Haeufigkeit:");
        buff.append(TextUtils.LINE_SEPARATOR);
        Iterator<Map.Entry<String, Integer>> errorIt = stat.getErrorMap().entrySet().iterator();
        while (errorIt.hasNext()) {
            Map.Entry<String, Integer> error = errorIt.next();
            buff.append(error.getKey());
            buff.append(generateSpaceString("Fehlernummer:".length()-error.getKey().length()));
            buff.append(Statistics.SPACE); // leerzeichen
            buff.append(error.getValue());
            buff.append(TextUtils.LINE_SEPARATOR);
        }
	}
	
	/**
	 * Zero or negative counts return an empty string, which callers rely on when a value is wider
	 * than its column.
	 */
	private static String generateSpaceString(int amountOfSpaces) {
		StringBuilder buff = new StringBuilder();
		for (int i=0;i<amountOfSpaces;i++) {
			buff.append(Statistics.SPACE);
		}
		return buff.toString();
	}
}
