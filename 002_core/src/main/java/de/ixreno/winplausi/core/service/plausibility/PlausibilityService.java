/*
 * Runs plausibility checks on every Betrieb an iterator yields, stamps each one with the check
 * time and result code, stores it, then writes all results as a plain-text .pcp report and an HTML
 * report next to the input CSV. The session is shared state: checkFile loads the variable plan
 * into it, then sets the selected Betrieb and current editor before each evaluation. Report text
 * is built once with brace placeholders such as {break}, {nbsp} and {startRed}, then rendered
 * either into HTML tags or into plain text. The plain form puts one-letter indicators (B, A, V, W)
 * at the start of lines, and value lines under an assertion place each variable's value below its
 * name. All four collaborators are set through setters and are used by checkFile.
 */
package de.ixreno.winplausi.core.service.plausibility;

import de.ixreno.winplausi.core.ErrorResult;
import de.ixreno.winplausi.core.PlausibilityResult;
import de.ixreno.winplausi.core.Shell;
import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.WinPlausiFile;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.VariablenPlanService;
import de.ixreno.winplausi.core.service.betrieb.BetriebsIterator;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.Logger;
import de.ixreno.winplausi.core.util.TextUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class PlausibilityService {

	/**
	 * Evaluates a Betrieb; checkFile refreshes its rules once for the session's fiscal year before
	 * any evaluation.
	 */
	private Shell shell;
	private WinPlausiSession session;
	private StatisticsService statisticsService;
	private BetriebService betriebService;

	/**
	 * Returns one result per Betrieb in iteration order. The plan and the rules come from the
	 * session's fiscal year, while the fiscalYear argument is only passed on to evaluation.
	 */
	public List<PlausibilityResult> checkFile(BetriebsIterator betriebsIterator, WinPlausiFile file, int fiscalYear, boolean disableErrors) throws IOException {
		List<PlausibilityResult> results = new ArrayList<>();
		int counter = 1;
		// FSN and FIS sessions get their own plan file and every other session uses ldw.xml; {wj}
		// is replaced by the year derived from the settings.
		if (session.isFsnSession()) {
			setActiveBereich("variablenplan/{wj}/fsn.xml");
		} else if (session.isFisSession()) {
			setActiveBereich("variablenplan/{wj}/fis.xml");
		} else {
			setActiveBereich("variablenplan/{wj}/ldw.xml");
		}

		shell.updateRules(session.getSettings().getFiscalYear());
		while (betriebsIterator.hasNext()) {
			Betrieb currentBetrieb = betriebsIterator.next();
			// The counter starts at 1, so a line break follows each full line of dots.
			showCommandLineProgress(counter++);

			// Must precede the editor choice, because the non-FSN/FIS branch reads the Rechtsform
			// of the selected Betrieb.
			session.setSelectedBetrieb(currentBetrieb);

			if (session.isFsnSession() || session.isFisSession()) {
				session.setCurrentEditor(session.getActiveBereich().getEditoren().get(0));
			} else {
				session.setCurrentEditor(VariablenPlanService.getEditorFromRechtsform(session.getActiveBereich(), session.getSelectedBetrieb().getSchluessel().getRechtsform()));
			}

			List<Zeile> v99Lines = new ArrayList<>();
			List<Variable> disabledVariables = new ArrayList<>();
			// Only the first form named V99 is used; if there is none, the list stays empty and no
			// variable is disabled.
			if (disableErrors) {
				for (Iterator<Formular> formIt = session.getCurrentEditor().getFormulare().iterator(); formIt.hasNext();) {
					Formular current = formIt.next();
					if ("V99".equals(current.getName())) {
						v99Lines = current.getZeilen();
						break;
					}
				}

				disabledVariables = getVariableListFromRowList(v99Lines);
			}

			results.add(checkBetrieb(currentBetrieb, fiscalYear, disableErrors, disabledVariables));
			// Stored after checkBetrieb so the saved Betrieb already holds the 0016s02 and 0029s02
			// stamps.
			betriebService.storeBetrieb(currentBetrieb);
		}

		// Reports are written before statistics are generated from the same result list.
		saveResults(file, results);
		statisticsService.generateStatisticsFile(results, file);

		return results;
	}

	private void setActiveBereich(String filename) {
		session.setActiveBereich(
				VariablenPlanService.getBereichFromFile(
						filename.replace("{wj}", DataUtil.getFiscalYearFromString(session.getSettings().getFiscalYear()))));
	}

	/**
	 * Prints one dot per Betrieb; if the per-line count were 10, counts 10, 20, 30 each end a
	 * line.
	 */
	void showCommandLineProgress(int count) {
		Logger.print(".");
		if ((count % WinPlausiConstants.PROGRESS_DOT_COUNT_PER_LINE == 0)) {
			Logger.print(TextUtils.LINE_SEPARATOR);
		}
	}

	/**
	 * Entry point for checking a single Betrieb, given the disabled variables as rows rather than
	 * variables.
	 */
	public PlausibilityResult checkBetriebAndConvertRowList(Betrieb betrieb, int fiscalYear, boolean disableErrors, List<Zeile> disabledRows) {
		return checkBetrieb(betrieb, fiscalYear, disableErrors, getVariableListFromRowList(disabledRows));
	}

	PlausibilityResult checkBetrieb(Betrieb betrieb, int fiscalYear, boolean disableErrors, List<Variable> disabledVariables) {
		PlausibilityResult result = shell.evaluate(betrieb, fiscalYear, disableErrors, disabledVariables);
		addCheckToBetrieb(betrieb, result);
		return result;
	}

	/**
	 * Concatenates the variables of all rows, keeping their order and any duplicates.
	 */
	List<Variable> getVariableListFromRowList(List<Zeile> rows) {
		List<Variable> variables = new ArrayList<>();
		for (Zeile row : rows) {
			variables.addAll(row.getVariablen());
		}
		return variables;
	}

	/**
	 * Null results write nothing. Each result finds its Betrieb in the file by its
	 * Betriebsschluessel.
	 */
	public void saveResults(WinPlausiFile file, List<PlausibilityResult> results) throws IOException {
		if (results != null) {
			Iterator<PlausibilityResult> resultsIt = results.iterator();
			StringBuilder resultBuff = new StringBuilder();
			StringBuilder htmlBuff = new StringBuilder("<html><body><font size='4pt' face='Monospace'>");
			while (resultsIt.hasNext()) {
				PlausibilityResult currentResult = resultsIt.next();
				Betrieb currentBetrieb = file.getBetrieb(currentResult.getBetriebsSchluessel());
				resultBuff.append(getResultAsPlainString(currentResult, currentBetrieb, WinPlausiConstants.EDITOR_LINE_LENGTH));
				resultBuff.append(TextUtils.LINE_SEPARATOR);
				htmlBuff.append(getResultAsHtmlString(currentResult, currentBetrieb, WinPlausiConstants.EDITOR_LINE_LENGTH));
				htmlBuff.append("<br />");
			}
			htmlBuff.append("</font></body></html>");
			// Cuts the path at the first ".csv" in any case, so "data/Plan.CSV" yields
			// data/Plan.pcp and data/Plan.html; a path without ".csv" gives index -1 and substring
			// throws.
			String name = file.getCompletePath().substring(0, file.getCompletePath().toLowerCase().indexOf(".csv"));
			// The HTML is put on the session's current file before either file is written.
			session.getCurrentFile().setErrorFileContents(htmlBuff.toString());
			try (FileWriter out = new FileWriter(name + ".pcp")) {
				out.write(resultBuff.toString());
			}

			try (FileWriter out = new FileWriter(name + ".html")) {
				out.write(htmlBuff.toString());
			}
		}
	}

	/**
	 * Records the plausibility date-time under 0016s02 and the result code under 0029s02, both as
	 * BigDecimal.
	 */
	Betrieb addCheckToBetrieb(Betrieb betrieb, PlausibilityResult result) {
		betrieb.getBetriebsdatenManager().addField("0016s02", BigDecimal.valueOf(result.getPlausibilityDateTime()));
		betrieb.getBetriebsdatenManager().addField("0029s02", BigDecimal.valueOf(result.getPlausibilityCode()));
		return betrieb;
	}

	public String getResultAsHtmlString(PlausibilityResult result, Betrieb betrieb, int lineLength) {
		// "<" is escaped before any placeholder becomes a tag; reordering would escape the
		// generated markup as well.
		return getResultString(result, betrieb, lineLength)
				.replace("<", "&#060;")
				.replace("{break}", "<br />")
				.replace("{nbsp}", "&nbsp;")
				.replace("{startBold}", "<b>")
				.replace("{endBold}", "</b>")
				.replace("{startRed}", "<span style='color:#FF0000'>")
				.replace("{startGreen}", "<span style='color:#008000'>")
				.replace("{startBlue}", "<span style='color:#4169E1'>")
				.replace("{endColor}", "</span>");
	}

	public String getResultAsPlainString(PlausibilityResult result, Betrieb betrieb, int lineLength) {
		// Uses the indicator variant; breaks become CRLF, placeholders for spaces become plain
		// spaces and style markers are dropped.
		return getResultStringWithIndicators(result, betrieb, lineLength)
				.replace("{break}", "\r\n")
				.replace("{nbsp}", " ")
				.replace("{startBold}", "")
				.replace("{endBold}", "")
				.replace("{startRed}", "")
				.replace("{startGreen}", "")
				.replace("{startBlue}", "")
				.replace("{endColor}", "");

	}

	/**
	 * Builds the heading, then a blue ABFRAGE line per error. Disabled errors get a four-space
	 * indent and no condition block. Enabled errors show the assertion with values, with a
	 * BEDINGUNG label only when there is no difference text.
	 */
	String getResultString(PlausibilityResult result, Betrieb betrieb, int lineLength) {
		StringBuilder resultBuff = new StringBuilder();
		resultBuff.append(getHeading(betrieb, null));
		resultBuff.append("{break}");
		if (result.getErrors() != null) {
			for (ErrorResult currentError : result.getErrors()) {
				if (currentError.isDisabled()) {
					resultBuff.append("{nbsp}{nbsp}{nbsp}{nbsp}");
				}
				resultBuff.append("{startBlue}");

				resultBuff.append("{startBold}");
				resultBuff.append("{nbsp}");
				resultBuff.append("ABFRAGE");
				resultBuff.append("{endBold}");
				resultBuff.append("{nbsp}");
				resultBuff.append(currentError.getErrorNumber());
				resultBuff.append("{nbsp}");
				resultBuff.append("(");
				resultBuff.append(currentError.getErrorLevel().getText());
				resultBuff.append(")");
				resultBuff.append("{nbsp}");
				// Offset 8 ("ABFRAGE" plus one) indents continuation lines of the error text.
				resultBuff.append(wrapText(currentError.getErrorText(), lineLength, null, "ABFRAGE".length() + 1));
				resultBuff.append("{endColor}");
				resultBuff.append("{break}");

				if (!currentError.isDisabled()) {
					resultBuff.append("{nbsp}{nbsp}{nbsp}{nbsp}");
					resultBuff.append("{startGreen}");

					if (currentError.getDifferenceText() == null) {
						resultBuff.append("{startBold}");
						resultBuff.append("{startBold}BEDINGUNG{endBold}{nbsp}");
						resultBuff.append("{endBold}");
						resultBuff.append("{nbsp}");
					}
					resultBuff.append(addValuesToAssertion(currentError, lineLength, false));
					resultBuff.append("{endColor}");
				}
				resultBuff.append("{break}");
			}
		}
		return resultBuff.toString();
	}

	/**
	 * Same layout as getResultString, but each line starts with an indicator: B for the heading, A
	 * for the query and V for the condition, while addValuesToAssertion adds W for value lines.
	 */
	String getResultStringWithIndicators(PlausibilityResult result, Betrieb betrieb, int lineLength) {
		StringBuilder resultBuff = new StringBuilder();
		resultBuff.append(getHeading(betrieb, "B"));
		resultBuff.append("{break}");
		if (result.getErrors() != null) {
			Iterator<ErrorResult> errorIt = result.getErrors().iterator();
			while (errorIt.hasNext()) {
				ErrorResult currentError = errorIt.next();

				resultBuff.append("{startBlue}");

				resultBuff.append("{startBold}");
				resultBuff.append("A ");
				resultBuff.append("{nbsp}");
				resultBuff.append("ABFRAGE");
				resultBuff.append("{endBold}");
				resultBuff.append("{nbsp}");
				resultBuff.append(currentError.getErrorNumber());
				resultBuff.append("{nbsp}");
				resultBuff.append("(");
				resultBuff.append(currentError.getErrorLevel().getText());
				resultBuff.append(")");
				resultBuff.append("{nbsp}");
				resultBuff.append(wrapText(currentError.getErrorText(), lineLength, "A", "ABFRAGE".length() + 1));

				resultBuff.append("{endColor}");

				resultBuff.append("{break}");
				resultBuff.append("V ");
				resultBuff.append("{nbsp}");
				resultBuff.append("{nbsp}");
				resultBuff.append("{nbsp}");
				resultBuff.append("{nbsp}");

				if (!currentError.isDisabled()) {
					resultBuff.append("{startGreen}");
					if (currentError.getDifferenceText() == null) {
						resultBuff.append("{startBold}BEDINGUNG{endBold}{nbsp}");
					}
					resultBuff.append(addValuesToAssertion(currentError, lineLength, true));

					resultBuff.append("{endColor}");
					resultBuff.append("{break}");
				}
			}
		}
		return resultBuff.toString();
	}

	String getWrappedAssertionText(ErrorResult errorResult, int lineLength, boolean addIndicator, boolean equivalence) {
		String text = equivalence ? errorResult.getDifferenceText() : errorResult.getAssertion();
		// A difference text is wrapped with offset 4; an assertion is wrapped with 4 plus the
		// length of "BEDINGUNG", which is 13, matching the label in front of it.
		return wrapText(text, lineLength, addIndicator ? "V" : null, 4 + (equivalence ? 0 : "BEDINGUNG".length()));
	}

	/**
	 * Builds a regex alternation, for example {a, b} gives "(a|b)". The names are not quoted, and
	 * an empty set makes substring(1) throw. When one name is a prefix of another, the one
	 * iterated first wins.
	 */
	String getPatternFromVariableList(Set<String> list) {
		String patternList = "";
		for (String value : list) {
			patternList += "|" + value;
		}
		return "(" + patternList.substring(1) + ")";
	}

	/**
	 * Splits the wrapped text at {break} and outputs each segment trimmed, followed by a value
	 * line that places each matched variable's value at its name's column. The last segment of a
	 * non-equivalence assertion ends with " nicht erfuellt".
	 */
	String addValuesToAssertion(ErrorResult errorResult, int lineLength, boolean addIndicator) {
		boolean equivalence = errorResult.getDifferenceText() != null;
		String wrappedText = getWrappedAssertionText(errorResult, lineLength, addIndicator, equivalence);
		StringBuilder buff = new StringBuilder();
		Scanner scan = new Scanner(wrappedText);
		scan.useDelimiter("\\{break}");
		boolean first = true;
		Pattern pattern = Pattern.compile(getPatternFromVariableList(errorResult.getAssertionValues().keySet()));
		while (scan.hasNext()) {
			String currentLine = scan.next();
			Matcher matcher = pattern.matcher(currentLine);
			buff.append(currentLine.trim());
			if (!scan.hasNext() && !equivalence) {
				buff.append(" nicht erfuellt");
			}

			StringBuilder valueLineBuff = new StringBuilder("{break}");
			if (addIndicator) {
				valueLineBuff.append("W ");
			}

			int lastHit = 0;
			// Only the first value line gets the lead indent: 14 spaces ("BEDINGUNG" plus 5) for
			// assertions, or 3 for difference texts.
			if (first) {
				if (!equivalence) {
					valueLineBuff.append(getSpaceString("BEDINGUNG".length() + 5));
				} else {
					valueLineBuff.append(getSpaceString(3));
				}
				first = false;
			}
			// Reset on every line. With lineLength 80, lastHit is 65, so a match starting at 70
			// gets 5 spaces; a start at or before 65 gives zero or negative padding, which adds
			// nothing.
			lastHit = lineLength - ("BEDINGUNG".length() + 6);

			while (matcher.find()) {
				int next = matcher.start() - lastHit;
				if ((next <= 0) && equivalence) {
					// For difference texts, this recomputes the column so that each six-character
					// {nbsp} counts as one column. For example, two {nbsp} before a match at index
					// 20 give 20 - 10 = 10.
					next = StringUtils.countMatches(currentLine, "{nbsp}") + matcher.start() - (StringUtils.countMatches(currentLine, "{nbsp}") * "{nbsp}".length());
				}
				valueLineBuff.append(getSpaceString(next));
				// The matched text is one of the keys the pattern was built from, so the lookup
				// uses the variable's own name.
				String value = errorResult.getAssertionValues().get(currentLine.substring(matcher.start(), matcher.end())).toString();
				valueLineBuff.append(value);
				// Pads a value shorter than its name so later columns keep their place; a longer
				// value is not cut and pushes later values right.
				appendSpaces(valueLineBuff, matcher.end() - matcher.start(), value.length());
				lastHit = matcher.end();
			}

			valueLineBuff.append("{break}");
			buff.append(valueLineBuff);
		}
		scan.close();
		return buff.toString();
	}

	void appendSpaces(StringBuilder valueLineBuff, int varNameLength, int valueLength) {
		if (valueLength < varNameLength) {
			valueLineBuff.append(getSpaceString(varNameLength - valueLength));
		}
	}

	/**
	 * Zero or negative counts return an empty string.
	 */
	String getSpaceString(int amountOfSpaces) {
		StringBuilder buff = new StringBuilder();
		for (int i = 0; i < amountOfSpaces; i++) {
			buff.append("{nbsp}");
		}
		return buff.toString();
	}

	/**
	 * Greedy word wrap on single spaces that counts only word lengths, not the separators; every
	 * word is preceded by a space. With lineLength 10, "alpha beta gamma" reaches 5, then 9, then
	 * 14 > 10, so gamma starts a new line. After a break, the position restarts at the word length
	 * without counting the indicator or offset. Null gives "".
	 */
	String wrapText(String text, int lineLength, String indicator, int offset) {
		StringBuilder buff = new StringBuilder();
		if (text == null) {
			return "";
		}
		Scanner scan = new Scanner(text);
		scan.useDelimiter(" ");
		int currentPosition = 0;
		while (scan.hasNext()) {
			String current = scan.next();
			if ((currentPosition + current.length()) > lineLength) {
				buff.append("{break}");
				if (indicator != null) {
					buff.append(indicator);
					buff.append(" ");
				}
				buff.append(getSpaceString(offset));
				currentPosition = current.length();
			} else {
				currentPosition += current.length();
			}
			buff.append(" ");
			buff.append(current);
		}
		scan.close();
		return buff.toString();
	}

	/**
	 * Emits the indicator, BETRIEB, the Waldbesitzart in FSN sessions or otherwise the Buchstelle,
	 * the Betriebsnummer and the Land. Then come the 0018 value, a literal 0 and the 0019 value
	 * with no separator between them (5 and 12 give "5012"), and finally the 0025 value.
	 */
	String getHeading(Betrieb betrieb, String indicator) {
		StringBuilder buff = new StringBuilder();

		buff.append("{startRed}");

		buff.append("{startBold}");
		if (indicator != null) {
			buff.append(indicator);
			buff.append(" ");
		}

		buff.append("BETRIEB");
		buff.append("{nbsp}");
		if (session.isFsnSession()) {
			buff.append(betrieb.getWaldBesitzArt());
		} else {
			buff.append(betrieb.getBuchstelle());
		}
		buff.append("{nbsp}");
		buff.append(betrieb.getBetriebsnummer());
		buff.append("{nbsp}");
		buff.append(betrieb.getLand());
		buff.append("{nbsp}");
		buff.append(getValueFromBetriebsdatenManager("0018", betrieb));
		buff.append(0);
		buff.append(getValueFromBetriebsdatenManager("0019", betrieb));
		buff.append("{nbsp}");
		buff.append(getValueFromBetriebsdatenManager("0025", betrieb));

		buff.append("{endBold}");
		buff.append("{endColor}");
		buff.append("{break}");
		return buff.toString();
	}

	String getValueFromBetriebsdatenManager(String varName, Betrieb betrieb) {
		// Fields are read with the "s02" suffix; a missing field gives an empty string.
		BigDecimal value = betrieb.getBetriebsdatenManager().getField(varName + "s02");
		if (value == null) {
			return "";
		}
		return DataUtil.getStrippedStringFromBigDecimal(value);
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	public void setBetriebService(BetriebService betriebService) {
		this.betriebService = betriebService;
	}

	public void setStatisticsService(StatisticsService statisticsService) {
		this.statisticsService = statisticsService;
	}

	public void setSession(WinPlausiSession session) {
		this.session = session;
	}

}
