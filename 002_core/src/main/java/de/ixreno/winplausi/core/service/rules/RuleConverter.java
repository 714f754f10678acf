/*
 * Turns a parsed Rule into a Request carrying an error level, an error number, a placeholder count
 * and a generated script. getRequestFromRule drives the conversion: it parses the error code and
 * counts '#' placeholders. Then createScriptFromRule rewrites the rule's constraint in place (#IN,
 * then #EQ, then '#(' removal) and wraps it in header and body code built from the rule's
 * CodeLines. Header and body share the same block logic, where IF, LOOP and END_IF lines become
 * braces and each-loops. The body adds the assertion test that records failures in errors[index-1]
 * and, for #EQ rules, differences[index-1].
 */
package de.ixreno.winplausi.core.service.rules;

import de.ixreno.winplausi.core.ErrorLevel;
import de.ixreno.winplausi.core.model.rules.CodeLine;
import de.ixreno.winplausi.core.model.rules.Request;
import de.ixreno.winplausi.core.model.rules.Rule;
import de.ixreno.winplausi.core.util.Converter;
import de.ixreno.winplausi.core.util.TextUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RuleConverter {

	private RuleConverter() {}

	private static final Logger LOGGER = LoggerFactory.getLogger(RuleConverter.class);
	private static final boolean IS_DEBUG = LOGGER.isDebugEnabled();
	private static final int REQUEST_NAME_DIGITS = 4;
	private static final String BASE_NAME = "request";
	
	/**
	 * Returned by getErrorNumber when the error code has no text before its '('.
	 */
	static final String DEFAULT_ERROR_NUMMER = "0000.000";
	static final String ERROR_MAJOR = "(***+)";
	static final String ERROR_MAJOR_DEACTIVABLE = "(***)";
	static final String ERROR_MINOR1 = "(*)";
	static final String ERROR_MINOR2 = "(* )";
	static final String POUND = "#";
	static final String WHITESPACE = " ";
	static final String EACH = "each";
	static final String IF = "if";
	static final String TRY = "try";
	static final String CATCH = "catch";
	static final String ADD = "add";
	static final String EQ = "#EQ";
	static final String IN = "#IN";
	static final String ERRORS = "errors";
	static final String ERROR = "error";
	static final String NULL = null;
	static final String DIFFERENCES = "differences";
	static final String DIFFERENCE = "diff";
	static final String ITERATOR_VALUE = "s";
	/**
	 * Formatted with the placeholder count, e.g. 2 gives 's=formatIt(it,2)'; s is the value that
	 * failures are recorded with inside loops.
	 */
	static final String ITERATOR_DEFINITION = ITERATOR_VALUE+"=formatIt(it,%s)";
	static final String ITERATOR_ASSIGNMENT = "V.setIteratorValue("+ITERATOR_VALUE+")";
	static final String BRACKET_OPEN = "(";
	static final String BRACKET_CLOSE = ")";
	static final String CURLY_BRACKET_OPEN = "{";
	static final String CURLY_BRACKET_CLOSE = "}";
	static final String SQUARE_BRACKET_OPEN = "[";
	static final String SQUARE_BRACKET_CLOSE = "]";
	static final String COMMA = ",";
	static final String HYPHEN = "-";
	static final String POINT = ".";
	static final String STAR = "*";
	static final String EQUAL = "=";
	static final String SINGLE_QUOTE = "'";
	static final String QUESTION_MARK = "?";
	static final String NOT = "!";

	/**
	 * Returns null for a rule with an empty or null constraint, so callers have to skip such
	 * rules.
	 */
	public static Request getRequestFromRule(Rule rule, int index) {
		if (StringUtils.isEmpty(rule.getConstraint())) {
			return null;
		}
		Request request = new Request(BASE_NAME+Converter.getStringValue(index, REQUEST_NAME_DIGITS));
		if (rule.getErrorCode()!=null) {
			// Both parse the same code: for '1234.001(***)' the level is matched on the trimmed
			// text '***' between the brackets and the number is '1234.001'.
			request.setErrorLevel(getErrorLevel(rule.getErrorCode()));
			request.setErrorNumber(getErrorNumber(rule.getErrorCode()));
		}
		// Has to run after setErrorNumber, because without a loop line the placeholder count is
		// taken from the '#' characters in the error number.
		retrievePlaceHolder(request, rule.getLoopFromHeader());
		if (rule.getErrorText()!=null) {
			request.setErrorText(rule.getErrorText());
		}
		// The original constraint is stored and later used for the difference text, because
		// createScriptFromRule rewrites the rule's constraint in place.
		String constraint = rule.getConstraint();
		request.setConstraint(constraint);
		request.setEquivalence(constraint.contains(EQ));
		request.setScript(createScriptFromRule(rule, request.getPlaceHolderSize(), index, request.hasEquivalence()));
		if (request.hasEquivalence()) {
			request.setDifferenceText(getEqTextAssertionFromConstraint(constraint));
		}
		return request;
	}
	
	/**
	 * Takes the trimmed text between the first '(' and the first ')' and compares it with each
	 * level's getText(); a code lacking ')' makes substring end at -1 and throw, which is caught
	 * and leaves level empty, so the result is UNDEFINED.
	 */
	static ErrorLevel getErrorLevel(String errorText) {
		if (errorText==null) {
			return ErrorLevel.UNDEFINED;
		}
		String level = "";
		try {
			level = errorText.substring(errorText.indexOf(BRACKET_OPEN)+1, errorText.indexOf(BRACKET_CLOSE)).trim();
		} catch (Exception e) {
			LOGGER.debug("Fehler bei: errorText="+errorText);
		}
		if (ErrorLevel.MAJOR.getText().equals(level)) {
			return ErrorLevel.MAJOR;
		} else if (ErrorLevel.MAJOR_DEACTIVABLE.getText().equals(level)) {
			return ErrorLevel.MAJOR_DEACTIVABLE;
		} else if (ErrorLevel.MINOR.getText().equals(level)) {
			return ErrorLevel.MINOR;
		}
		return ErrorLevel.UNDEFINED;
	}
	
	/**
	 * Returns everything before the first '(' without trimming, e.g. '1234.001 (*)' gives
	 * '1234.001 ' with its trailing space; a missing '(' or one at position 0 gives
	 * DEFAULT_ERROR_NUMMER.
	 */
	static String getErrorNumber(String errorText) {
		int bracketIndex = errorText.indexOf(BRACKET_OPEN);
		return bracketIndex>0?errorText.substring(0, bracketIndex):DEFAULT_ERROR_NUMMER;
	}

	static void retrievePlaceHolder(Request request, CodeLine line) {
		// Anzahl der Platzhalter "#" aus der Schleifenzeile bzw. ohne
		// Schleife aus der Fehlernummer ermitteln
		int occurence = 0;
		if (line==null) { 
			// countMatches counts 0 for a null string, so a rule with neither error code nor loop
			// line gets no placeholder.
			occurence = StringUtils.countMatches(request.getErrorNumber(), POUND);
		} else {
			occurence = StringUtils.countMatches(line.getCode(), POUND);
		}
		// With no '#', the request keeps its default placeholder settings.
		if (occurence>0) {
			request.setPlaceHolder(true);
			request.setPlaceHolderSize(occurence);
		}
	}
	
	/**
	 * Order matters: #IN is converted first, the difference expression is read while '#EQ' is
	 * still present, convertEqFromRule then replaces it, and only afterwards are '#(' markers
	 * stripped, so the body receives the fully rewritten constraint.
	 */
	static String createScriptFromRule(Rule rule, int placeHolderSize, int index, boolean hasEquivalence) {
		String script = getHeaderFromRule(rule.getHeaderContent(), placeHolderSize);
		if (!StringUtils.isEmpty(script)) {
			script+=TextUtils.LINE_SEPARATOR;
		}
		convertInFromRule(rule);
		String difference="";
		if (hasEquivalence) {
			difference = getDifferenceFromEquivalence(rule.getConstraint());
		    convertEqFromRule(rule);
		}
		cleanPoundSymbolFromRule(rule);
		script+=getBodyFromRule(rule.getBodyContent(),rule.getConstraint(), placeHolderSize, index, difference);
		return script;
	}
	
	/**
	 * Builds code from the header lines. An IF directly after a CODE line while an if block is
	 * open first closes that block, so 'if a, code, if b' gives two sibling blocks, whereas two IF
	 * lines in a row nest. Open loops and then open ifs are closed at the end with bare '}' and no
	 * line separators.
	 */
	static String getHeaderFromRule(List<CodeLine> content,int placeHolderSize) {
		String header="";
		CodeLine.CodeType lastType = null;
		int ifCount = 0;
		int ifLoop = 0;
		for (CodeLine line : content) {
			CodeLine.CodeType type = line.getType();
			switch (type) {
			case CODE:
				header+=line.getCode()+TextUtils.LINE_SEPARATOR;
				break;
			case IF:
				if (CodeLine.CodeType.CODE.equals(lastType)&&ifCount>0) {
					header+=CURLY_BRACKET_CLOSE+TextUtils.LINE_SEPARATOR;
					ifCount--;
				}
				header+=IF+WHITESPACE+BRACKET_OPEN+line.getCode()+BRACKET_CLOSE+WHITESPACE+CURLY_BRACKET_OPEN+TextUtils.LINE_SEPARATOR;
				ifCount++;
				break;
			case LOOP:
				// A loop becomes '[list].each {' plus the iterator lines, e.g. '(1-2,4)' with two
				// placeholders gives '[*1..2,4].each {', 's=formatIt(it,2)' and
				// 'V.setIteratorValue(s)'.
				header+=SQUARE_BRACKET_OPEN+getListFromLoop(line.getCode())+SQUARE_BRACKET_CLOSE+POINT+EACH+WHITESPACE;
				header+=CURLY_BRACKET_OPEN+TextUtils.LINE_SEPARATOR;
				header+=String.format(ITERATOR_DEFINITION,placeHolderSize)+TextUtils.LINE_SEPARATOR;
				header+=ITERATOR_ASSIGNMENT+TextUtils.LINE_SEPARATOR;
				ifLoop++;
				break;
			case END_IF:
				header+=CURLY_BRACKET_CLOSE+TextUtils.LINE_SEPARATOR;
				ifCount--;
				break;
			default: 
				// andere Zeilentypen werden ignoriert
				break;
			}
			lastType = type;
		}
		while (ifLoop>0) {
			header+=CURLY_BRACKET_CLOSE;
			ifLoop--;
		}
		while (ifCount>0) {
			header+=CURLY_BRACKET_CLOSE;
			ifCount--;
		}
		return header;
	}
	
	static String getListFromLoop(String loopCode) {		
		// Aus "(1-2,4)" wird "*1..2,4"
		// oder "(1,4)" wird zu "1,4"
		String code = getFromBrackets(loopCode).trim();
		String result = "";
		// Each item gets a trailing comma, and the last comma is cut off on return.
		for (String exploded : code.split(COMMA)) {
			if (exploded.contains(HYPHEN)) {
				String[] parts = exploded.split("[-]");
				result+=STAR+Converter.stringToInt(parts[0].trim())+".."+Converter.stringToInt(parts[1].trim())+COMMA;
			} else {
				result+=Converter.stringToInt(exploded.trim())+COMMA;
			}
		}
		return result.substring(0, result.length()-1);
	}
	
	static String getFromBrackets(String value) {
		// Uses the first '(' and the last ')', so nested brackets stay inside, e.g. 'x (a(b)) y'
		// gives 'a(b)'.
		return value.substring(value.indexOf(BRACKET_OPEN)+1,value.lastIndexOf(BRACKET_CLOSE));
	}
	
	static void cleanPoundSymbolFromRule(Rule rule) {
		String constraint = rule.getConstraint();
		// The regex matches only the literal '#(', e.g. '#(a+b) > 0' becomes '(a+b) > 0'; other
		// '#' characters are left alone.
		rule.setConstraint(constraint.replaceAll("("+POUND+"\\()", BRACKET_OPEN));		
	}
	
	/**
	 * Rewrites 'A #EQ B' to 'EQ(A, B)' and 'A #EQ(5) B' to 'EQ(A, B, 5)'. The tolerance form is
	 * recognised only when '(' follows '#EQ' directly, since parts[1] is not trimmed before the
	 * startsWith check; only the first two split parts are used.
	 */
	static void convertEqFromRule(Rule rule) {
		String[] parts = rule.getConstraint().split(EQ);
		String constraint = EQ.substring(1);
		if (parts[1].startsWith(BRACKET_OPEN)) {
			int index = parts[1].indexOf(BRACKET_CLOSE);
			constraint+=BRACKET_OPEN+parts[0].trim()+", "+parts[1].substring(index+1).trim()+", "+parts[1].substring(1,index).trim()+BRACKET_CLOSE;
		} else {
			constraint+=BRACKET_OPEN+parts[0].trim()+", "+parts[1].trim()+BRACKET_CLOSE;
		}
		rule.setConstraint(constraint);
	}
	
	/**
	 * Builds the message template for EQ rules and leaves %s for a later format call: 'A #EQ(5) B'
	 * gives 'A weicht mit %s um mehr als 5 von B ab' and 'A #EQ B' gives 'A weicht mit %s von B
	 * ab'.
	 */
	static String getEqTextAssertionFromConstraint(String constraint) {
		String[] parts = constraint.split(EQ);
		String value = parts[0].trim()+" weicht mit %s ";
		if (parts[1].startsWith(BRACKET_OPEN)) {
			int index = parts[1].indexOf(BRACKET_CLOSE);
			value+="um mehr als "+parts[1].substring(1,index).trim()+" von "+parts[1].substring(index+1).trim();
		} else {
			value+="von "+parts[1].trim();
		}
		value+=" ab";
		return value;
	}
	
	/**
	 * Returns the expression that computes the deviation and drops any tolerance: 'A #EQ(5) B' and
	 * 'A #EQ B' both give 'A - (B)'.
	 */
	static String getDifferenceFromEquivalence(String equivalence) {
		String[] parts = equivalence.split(EQ);
		return parts[0].trim()+" - ("+
				(parts[1].startsWith(BRACKET_OPEN)?parts[1].substring(parts[1].indexOf(BRACKET_CLOSE)+1).trim():parts[1].trim())+
				")";	
	}
	
	/**
	 * Rewrites 'x #IN (1,2,3)' to 'IN(1,2,3, x)': the set's own '(' becomes the call bracket, its
	 * last ')' and anything after it are cut off, and the tested value is appended as the last
	 * argument before a new ')'.
	 */
	static void convertInFromRule(Rule rule) {
		if (rule.getConstraint().contains(IN)) {
			String[] parts = rule.getConstraint().split(IN);
			String constraint = IN.substring(1);
			int index = parts[1].lastIndexOf(BRACKET_CLOSE);
			constraint+=parts[1].substring(0,index).trim()+", "+parts[0].trim()+BRACKET_CLOSE;
			rule.setConstraint(constraint);
		}
	}
	
	static String getBodyFromRule(List<CodeLine> content, String assertion, int placeHolderSize, int index, String difference) {
		String code = "";
		CodeLine.CodeType lastType = null;
		int ifCount = 0;
		int ifLoop = 0;
		for (CodeLine line : content) {
			CodeLine.CodeType type = line.getType();
			switch (type) {
			case CODE:
				code+=line.getCode()+TextUtils.LINE_SEPARATOR;
				break;
			case IF:
				if (CodeLine.CodeType.CODE.equals(lastType)&&ifCount>0) {
					code+=CURLY_BRACKET_CLOSE+TextUtils.LINE_SEPARATOR;
					ifCount--;
				}
				code+=IF+WHITESPACE+BRACKET_OPEN+line.getCode()+BRACKET_CLOSE+WHITESPACE+CURLY_BRACKET_OPEN+TextUtils.LINE_SEPARATOR;
				ifCount++;
				break;
			case LOOP:
				code+=SQUARE_BRACKET_OPEN+getListFromLoop(line.getCode())+SQUARE_BRACKET_CLOSE+POINT+EACH+WHITESPACE;
				code+=CURLY_BRACKET_OPEN+TextUtils.LINE_SEPARATOR;
				code+=String.format(ITERATOR_DEFINITION,placeHolderSize)+TextUtils.LINE_SEPARATOR;
				code+=ITERATOR_ASSIGNMENT+TextUtils.LINE_SEPARATOR;
				ifLoop++;
				break;
			case END_IF:
				code+=CURLY_BRACKET_CLOSE+TextUtils.LINE_SEPARATOR;
				ifCount--;
				break;
			default: 
				// andere Zeilentypen werden ignoriert
				break;
			}
			lastType = type;
		}		

		// Only the generated body code lines are checked for '/'; if one contains it, the whole
		// body is wrapped in an outer try that swallows ArithmeticException.
		boolean containsHeaderOrBodyDivision = code.contains("/");
		
		String body = surroundDivisionWithTryCatch(containsHeaderOrBodyDivision, true)+code;
		body+=TRY+WHITESPACE+CURLY_BRACKET_OPEN+TextUtils.LINE_SEPARATOR;
		// The assertion is negated, so the error entry is written only when the rewritten
		// constraint evaluates to false.
		body+=IF+WHITESPACE+BRACKET_OPEN+NOT+BRACKET_OPEN+assertion+BRACKET_CLOSE+BRACKET_CLOSE+WHITESPACE+CURLY_BRACKET_OPEN;
		// The request index maps to slot index-1 in errors and differences, and the loop flag
		// selects the form that collects a list.
		body+=TextUtils.LINE_SEPARATOR+getErrorAndDifferenceInMap(index, difference, ifLoop>0)+TextUtils.LINE_SEPARATOR+CURLY_BRACKET_CLOSE;
		// The inner catch swallows an ArithmeticException raised by the assertion, so that case
		// records no error.
		body+=TextUtils.LINE_SEPARATOR+getCatchArithmeticException();
		// A single closing brace is emitted when at least one loop was opened, before the
		// remaining if blocks are closed.
		if (ifLoop>0) {
			body+=TextUtils.LINE_SEPARATOR+CURLY_BRACKET_CLOSE;
		}
		while (ifCount>0) {
			body+=TextUtils.LINE_SEPARATOR+CURLY_BRACKET_CLOSE;
			ifCount--;
		}
		body+=surroundDivisionWithTryCatch(containsHeaderOrBodyDivision, false);

		return body;
	}
	
	/**
	 * Returns the opening 'try {' or the closing '} catch (ArithmeticException e) {}' of the outer
	 * guard, or '' for both when there is no division.
	 */
	static String surroundDivisionWithTryCatch(boolean division, boolean start) {
		if (!division) {
			return "";
		} else {
			if (start) {
				return TRY+WHITESPACE+CURLY_BRACKET_OPEN+TextUtils.LINE_SEPARATOR;				
			} else {
				return TextUtils.LINE_SEPARATOR+CURLY_BRACKET_CLOSE+WHITESPACE+CATCH+" (ArithmeticException e) "+
					CURLY_BRACKET_OPEN+CURLY_BRACKET_CLOSE;
			}
		}		
	}
	
	/**
	 * In a loop each failing iteration appends s to errors[i] and creates the list on first use,
	 * e.g. index 3 gives 'errors[2]==null?errors[2]=[s]:errors[2].add(s)'; EQ rules also compute
	 * diff and collect it in differences[i] the same way. Without a loop, errors[i] is set to a
	 * list holding one empty string and differences[i] to a one-element list of the difference
	 * expression.
	 */
	static String getErrorAndDifferenceInMap(int index, String difference, boolean loop) {
		String value = "";		
		int i = index-1;
		if (loop) {
			value =  ERRORS+SQUARE_BRACKET_OPEN+i+SQUARE_BRACKET_CLOSE+EQUAL+EQUAL+NULL+QUESTION_MARK+
					ERRORS+SQUARE_BRACKET_OPEN+i+SQUARE_BRACKET_CLOSE+EQUAL+SQUARE_BRACKET_OPEN+ITERATOR_VALUE+SQUARE_BRACKET_CLOSE+
					":"+ERRORS+SQUARE_BRACKET_OPEN+i+SQUARE_BRACKET_CLOSE+POINT+ADD+BRACKET_OPEN+ITERATOR_VALUE+BRACKET_CLOSE;
			if (!StringUtils.isEmpty(difference)) {
				value+=TextUtils.LINE_SEPARATOR+DIFFERENCE+EQUAL+difference;
				value+=TextUtils.LINE_SEPARATOR+DIFFERENCES+SQUARE_BRACKET_OPEN+i+SQUARE_BRACKET_CLOSE+EQUAL+EQUAL+NULL+QUESTION_MARK+
					DIFFERENCES+SQUARE_BRACKET_OPEN+i+SQUARE_BRACKET_CLOSE+EQUAL+SQUARE_BRACKET_OPEN+DIFFERENCE+SQUARE_BRACKET_CLOSE+":"+
					DIFFERENCES+SQUARE_BRACKET_OPEN+i+SQUARE_BRACKET_CLOSE+POINT+ADD+BRACKET_OPEN+DIFFERENCE+BRACKET_CLOSE;
			}
		} else {
			value = ERRORS+SQUARE_BRACKET_OPEN+i+SQUARE_BRACKET_CLOSE+EQUAL+SQUARE_BRACKET_OPEN+SINGLE_QUOTE+SINGLE_QUOTE+SQUARE_BRACKET_CLOSE;
			if (!StringUtils.isEmpty(difference)) {
				value+=TextUtils.LINE_SEPARATOR+DIFFERENCES+SQUARE_BRACKET_OPEN+i+SQUARE_BRACKET_CLOSE+EQUAL+SQUARE_BRACKET_OPEN+difference+SQUARE_BRACKET_CLOSE;
			}
		}
		return value;
	}
	
	/**
	 * Closes the try opened before the assertion; the leading space follows the '}' that ends the
	 * if block.
	 */
	static String getCatchArithmeticException() {
		return " "+CURLY_BRACKET_CLOSE+WHITESPACE+CATCH+" (ArithmeticException e) "+
				CURLY_BRACKET_OPEN+CURLY_BRACKET_CLOSE;
	}

}
