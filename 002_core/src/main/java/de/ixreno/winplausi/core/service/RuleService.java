package de.ixreno.winplausi.core.service;

import de.ixreno.winplausi.core.model.rules.CodeLine;
import de.ixreno.winplausi.core.model.rules.Request;
import de.ixreno.winplausi.core.model.rules.Rule;
import de.ixreno.winplausi.core.service.rules.RuleConverter;
import de.ixreno.winplausi.core.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Liest die Regeln aus einer Regeldatei.
 */
public final class RuleService {
	private static final Logger LOGGER = LoggerFactory.getLogger(RuleService.class);

    /**
     * Evaluated once when the class is loaded, so changing the log level later does not switch
     * debug output here on or off.
     */
    private static final boolean IS_DEBUG = LOGGER.isDebugEnabled();
    private static final String WHITESPACE = " ";
    /**
     * The first character of a rule file line selects its handler. Content starts at index 2, so
     * the second character is a separator and is dropped.
     */
    private static final String CODE = "z";
    private static final String LOOP = "d";
    private static final String CONSTRAINT = "b";
    private static final String CONDITION = "s";
    private static final String TEXT = "t";
    private static final String ERROR = "f";
    
    final static String AND = "&&";

    /**
     * This is static, so it applies to every later load in the JVM until resetExternalRulefile is
     * called.
     */
    private static String externalRulefile;

    private RuleService() {}

    public static boolean hasExternalRulefile() {
        return externalRulefile != null;
    }

    /**
     * Solange eine externe Regeldatei gesetzt ist, werden die Regeln aus ihr gelesen.
     * @param filename Pfad der Regeldatei (*.c)
     */
    public static void setExternalRulefile(final String filename) {
        externalRulefile = filename;
    }

    public static void resetExternalRulefile() {
        externalRulefile = null;
    }

    /**
     * Ermittelt aus dem Inhalt der &uuml;bergebenen Datei die Regeln.
     * @param filename Dateiname
     * @return Liste mit Regeln.
     */
    public static List<Request> getRulesFromClassPath(final String filename) {
        List<Request> results = new ArrayList<Request>();

        // When an external rule file is set, the filename argument is ignored.
        List<String> lines = hasExternalRulefile() ? FileUtil.load(externalRulefile) : FileUtil.loadFromFileFromClassPath(filename);
        ListIterator<String> iterator = lines.listIterator();

        // This counter is static and reset on each load. It counts every rule read, including
        // failing ones, and is used only in log messages.
        ruleNumber = 0;
        Request request = null;
        Rule rule =  null;
        int counter = 0;
        while (iterator.hasNext()) {
        	try {
	        	rule = getRuleFromIterator(iterator);
	            logRule(rule);
	            
	            // The request number is one more than the number of requests accepted so far, so
	            // null or failing rules use no number. Example: if rule 3 fails, rule 4 gets
	            // number 3.
	            counter = results.size() + 1;
	            request = RuleConverter.getRequestFromRule(rule, counter);
	            if (IS_DEBUG) LOGGER.debug(String.valueOf(request));
	
	            if (request != null) results.add(request);
	    	} catch(Exception e) {
	    		// A failing rule is logged and skipped. The iterator has already moved past its
	    		// lines, so the loop goes on with the next rule.
	    		LOGGER.error("Rule: " + ruleNumber, e);
	    		LOGGER.error("    Constraint=" + rule.getConstraint());
	    		LOGGER.error("    BodyContent=" + rule.getBodyContent());
	    	}
        }

        return results;
    }

    static int ruleNumber = 0;

    private static void logRule(Rule rule) {
        ruleNumber++;
        if (IS_DEBUG) LOGGER.debug("Rule: " + ruleNumber);
        if (IS_DEBUG) LOGGER.debug("    Constraint=" + rule.getConstraint());
        if (IS_DEBUG) LOGGER.debug("    BodyContent=" + rule.getBodyContent());
    }

    /**
     * Erzeugt eine Regel.
     * @param iterator Regeldateizeilenlesemechanismus
     * @return Regel.
     */
    static Rule getRuleFromIterator(final ListIterator<String> iterator) {
        // Lines are read until a constraint block has been consumed or the input ends, so the 'b'
        // lines close a rule. Lines before the first 'f' line go to the header, later ones to the
        // body. Exceptions are logged and the partly filled rule is returned.
        Rule rule = new Rule();
        boolean constraintFound = false;
        boolean errorNumberFound = false;
        boolean ifFound = false;
        boolean ready = false;

        String line = "";
        try {
	        do {
	            if (iterator.hasNext()) {
	
	                line = iterator.next();
	                if (IS_DEBUG) LOGGER.debug("line=" + line);

	                // The key is the raw first character, so an indented line falls to default and
	                // is ignored. Blank or one-character lines may close an open condition
	                // instead.
	                if (StringUtils.trimToEmpty(line).length() > 1) {
	                    String key = line.substring(0, 1);
	                    String content = line.substring(2);
	                    switch(key) {
		                    case CONSTRAINT:
		                        handleConstraint(iterator, rule, content);
		                        constraintFound = true;
		                        break;
		                    case CONDITION:
		                        handleCondition(rule, errorNumberFound, content);
		                        ifFound = true;
		                        break;
		                    case LOOP:
		                        handleLoop(rule, errorNumberFound, content.trim());
		                        break;
		                    case ERROR:
		                        rule.setErrorCode(content);
		                        errorNumberFound = true;
		                        break;
		                    case TEXT:
		                        handleErrorText(rule, content);
		                        break;
		                    case CODE:
		                        handleCode(rule, errorNumberFound, content);
		                        break;
		                    default:
		                    	break;
	                    }
	                } else {
	                	// check if an END_IF isStatement must be added
	                	ifFound = checkEndCondition(rule, errorNumberFound, ifFound);
	                }
	            } else {
	                ready = true;
	            }
	
	        } while(! (ready || constraintFound)); 
    	} catch(Exception e) {
    		LOGGER.error(e.getMessage());
    		LOGGER.error("line=" + line);
    	}

        return rule;
    }

	/**
	 * Behandelt die Bedingungen.
	 * @param iterator Durchlaufmechanismus der Zeilen aus der Regeldatei
	 * @param rule Regel
	 * @param oldValue bereits gelesener Teil in der die Bedingungen stehen.
	 */
	static void handleConstraint(final ListIterator<String> iterator, final Rule rule, final String oldValue) {
		// Consecutive 'b' lines are joined with single spaces. Blank lines between them are
		// consumed.
		String value = oldValue;
		String key = CONSTRAINT;
		int counter = 0;
		while (iterator.hasNext() && key.equals(CONSTRAINT)) {
			String line = iterator.next();
			if (StringUtils.trimToEmpty(line).length() > 1) {
                key = line.substring(0, 1);

                if (key.equals(CONSTRAINT)) {
                	value = value + WHITESPACE + line.substring(2);
                } else counter++;
            }
		}
		// Steps back over the first non-'b' line, so the next rule starts with it. Example: "b x",
		// "b y", "", "z q" gives the constraint "x y", and the next read returns "z q".
		for (int z = 0; z < counter; z++) iterator.previous();
		rule.setConstraint(value);
	}

	/**
	 * Behandelt die Schleifen.
	 * @param rule Regel
	 * @param errorNumberFound Fehlercodezeile gefunden.
	 * @param content Inhalt
	 */
	static void handleLoop(final Rule rule, final boolean errorNumberFound, final String content) {
	    // Consecutive 'd' lines are appended to the existing loop line of the current section
	    // instead of creating a new one.
	    if (errorNumberFound) {
	        CodeLine line = rule.getLoopFromBody();
	        if (line == null) rule.addBodyLine(CodeLine.CodeType.LOOP, content);	
	        else line.addLine(content);
	    } else {
	        CodeLine line = rule.getLoopFromHeader();
	        if (line == null) rule.addHeaderLine(CodeLine.CodeType.LOOP, content);	
	        else line.addLine(content);
	    }
	}

	/**
	 * Prueft, ob die bedingte Anweisung beendet werden m&uuml;ssen.
	 * @param rule Regel
	 * @param errorNumberFound Fehlercodezeile gefunden.
	 * @param ifFound Bedingungen gefunden.
	 * @return bedingte Anweisung beendet.
	 */
	static boolean checkEndCondition(final Rule rule, final boolean errorNumberFound, final boolean ifFound) {
	    // A blank line closes an open condition by adding END_IF to the current section. This does
	    // not happen while the last line is still the IF itself or the section is empty; then the
	    // condition stays open. Returns false once the condition is closed.
	    if (ifFound) {
	        if (errorNumberFound) {
	            CodeLine line = rule.getLastBodyLine();
	            if (! checkIfCodeLineIsIfCondition(line)) {
	                rule.addBodyLine(CodeLine.CodeType.END_IF, "");
	                return false;
	            }
	        } else {
	            CodeLine line = rule.getLastHeaderLine();
	            if (! checkIfCodeLineIsIfCondition(line)) {
	                rule.addHeaderLine(CodeLine.CodeType.END_IF, "");
	                return false;
	            }
	        }
	    }
	    return ifFound;
	}
	
	/**
	 * Prueft, ob die Zeile den Anfang einer Bedingungszeile darstellt.
	 * @param codeLine Zeilenobjekt
	 * @return True - die Bedingung ist erf&uuml;llt, sonst False.
	 */
	static boolean checkIfCodeLineIsIfCondition(final CodeLine codeLine) {
	    // Null counts as IF, so an empty section never gets an END_IF.
	    return (codeLine == null) ? true : codeLine.getType().equals(CodeLine.CodeType.IF);
	}

	/**
	 * Behandelt die Anweisungen innerhalb der bedingten Anweisung.
	 * @param rule Regel
	 * @param errorNumberFound True - Fehlercode
	 * @param content Inhalt
	 */
	static void handleCondition(final Rule rule, final boolean errorNumberFound, final String content) {
	    // Consecutive 's' lines are joined into one IF. Example: "s a", "s b" gives the IF "a &&
	    // b".
	    if (errorNumberFound) {
	        CodeLine line = rule.getLastBodyLine();
	        if ((line == null) || (! CodeLine.CodeType.IF.equals(line.getType()))) rule.addBodyLine(CodeLine.CodeType.IF, content);
	        else line.addLine(WHITESPACE + AND + WHITESPACE + content);
	    } else {
	        CodeLine line = rule.getLastHeaderLine();
	        if ((line == null) || (! CodeLine.CodeType.IF.equals(line.getType()))) {
	            rule.addHeaderLine(CodeLine.CodeType.IF, content);
	        } else line.addLine(WHITESPACE + AND + WHITESPACE + content);
	    }
	}

	/**
	 * Behandelt den Fehlertext.
	 * @param rule Regel
	 * @param content Inhalt
	 */
	static void handleErrorText(final Rule rule, final String content) {
	    // Several 't' lines are joined with a single space.
	    String text = (rule.getErrorText() == null) ? "" : rule.getErrorText() + " ";
	    text = text + content;
	    rule.setErrorText(text);
	}

	/**
	 * Behandelt die Zeilen, in denen angegeben wird, welche Anweisungen auszuf&uuml;hren sind.
	 * @param rule Regel
	 * @param errorNumberFound True - Fehlernummer
	 * @param content Inhalt
	 */
	static void handleCode(final Rule rule, final boolean errorNumberFound, final String content) {
	    if (errorNumberFound) rule.addBodyLine(CodeLine.CodeType.CODE, content);
	    else rule.addHeaderLine(CodeLine.CodeType.CODE, content);
	}
}
