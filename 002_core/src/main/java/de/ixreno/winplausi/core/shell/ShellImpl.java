/*
 * Turns a list of rule requests, each holding a Groovy script fragment, into a few batched Groovy
 * scripts and runs them against a Betrieb to build a plausibility result. It also computes derived
 * variable values for an editor. Rules load from the classpath at rules/<year>/<path>, falling
 * back one year, once path and year are set (afterPropertiesSet) or are passed to the constructor.
 * evaluate gives all batches one fresh ShellContext whose "errors" and "differences" maps the
 * scripts fill, keyed by request position. It then turns each entry into an error with
 * placeholders replaced, a disable flag and the values quoted in its assertion. calculate tries
 * Calculator first and falls back to Groovy formulas cached per editor.
 */
package de.ixreno.winplausi.core.shell;

import de.ixreno.winplausi.core.PlausibilityResult;
import de.ixreno.winplausi.core.Shell;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.VariableExtractor;
import de.ixreno.winplausi.core.model.rules.Request;
import de.ixreno.winplausi.core.model.variable.Editor;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.VariablePattern;
import de.ixreno.winplausi.core.service.RuleService;
import de.ixreno.winplausi.core.util.Converter;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.ListUtils;
import de.ixreno.winplausi.core.util.TextUtils;

import groovy.lang.GroovyCodeSource;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public final class ShellImpl implements Shell, InitializingBean {

    private static final String ERROR_SCRIPT = "errorNumber={} - ERROR={}\n{}";

    private static final String DEBUG_SCRIPT = "\n\ni={}, request.getErrorNumber()={}, \n request.getScript() ={}";

    private static final String JAHR_NICHT_LEER = "Das Jahr darf nicht leer sein.";

    private static final String BEREICH_NICHT_LEER = "Der Bereich darf nicht leer sein.";

    private static final String SLASH = "/";

    /**
     * Case-insensitive V, four digits, S, two digits, e.g. "v1234s01"; used to find variable names
     * embedded inside an assertion token.
     */
    private static final String VARIABLE_PATTERN = "(?i)v\\d{4}s\\d{2}";

    /**
     * Assertion text is split at any whitespace or plus sign, so "V1234S01+V1234S02" yields two
     * tokens.
     */
    private static final String SPLITTER_REGEX = "[\\p{Space}\\+]";

    /**
     * Regex forms of the brackets for replaceAll; they are swapped for a padded bracket so that
     * splitting separates brackets from names.
     */
    private static final String MASKED_CLOSING_BRACKET = "\\)";

    private static final String MASKED_OPENING_BRACKET = "\\(";

    private static final String CLOSING_BRACKET = " )";

    private static final String OPENING_BRACKET = "( ";

    private static final String EMPTY = "";

    private static final Logger LOGGER = LoggerFactory.getLogger(ShellImpl.class);

    /**
     * Read once when the class loads, so a later change of the log level does not switch these
     * debug calls on or off.
     */
    private static final boolean IS_DEBUG = LOGGER.isDebugEnabled();

    public static final String WINPLAUSI = "ldw.c";

    public static final String FISPLAUSI = "fis.c";

    public static final String FSNPLAUSI = "fsn.c";

    /**
     * Length in characters at which a batch is closed; the check runs before a request is
     * appended, so a batch can exceed this by one request's script.
     */
    private static final int SCRIPT_BATCH_SIZE_MAX = 4500;

    private static final String DEFAULT_CODE_BASE = "/winplausi/shell";

    private static final String BASE_SCRIPT_NAME = "script_";

    private static final int SCRIPT_NAME_DIGITS = 3;

    private static final String RULES_PATH = "rules";

    private static final String POUND = "#";

    private static final String ADD = " + ";

    /**
     * Position in this list is the key the scripts use in the "errors" and "differences" maps, and
     * evaluate looks requests up by that position.
     */
    private List<Request> requests;

    /**
     * Compiled batches, run in list order; an entry is null when its batch failed to parse.
     */
    private List<Script> scripts;

    private String path = null;

    private String year = null;

    /**
     * Editor whose formulas are held in formulas; a different editor clears that cache.
     */
    private Editor currentEditor;

    /**
     * Weak keys let an entry vanish once its Variable is no longer referenced elsewhere;
     * parseFormulas then parses that formula again.
     */
    private Map<Variable, ParsedFormula> formulas;

    /**
     * One shell parses every script; scripts parsed from a string get its ShellContext as binding,
     * which calculateWithGroovyShell relies on.
     */
    private GroovyShell groovyShell = null;

    /**
     * Compiles the given requests directly and reads no rules from the classpath; the no-argument
     * constructor instead expects setPath, setYear and afterPropertiesSet.
     */
    public ShellImpl(String year, String path, List<Request> requests) {
        if (IS_DEBUG) {
            LOGGER.debug("ShellImpl year=" + year);
        }
        this.requests = requests;
        this.path = path;
        this.year = year;
        groovyShell = new GroovyShell(new ShellContext());
        createScripts();
    }

    public ShellImpl() {
        if (IS_DEBUG) {
            LOGGER.debug("ShellImpl");
        }
    }

    @Override
    public PlausibilityResult evaluate(Betrieb betrieb, int fiscalYear,
                                       boolean disableErrors,
                                       List<Variable> disabledVariables) {
        Map<Integer, List<String>> errors = new LinkedHashMap<>();
        Map<Integer, List<BigDecimal>> differences = new LinkedHashMap<>();
        // A fresh context per Betrieb keeps values reported for one Betrieb out of the next.
        ShellContext shellContext = new ShellContext(betrieb, fiscalYear);
        VariableContext variableContext = new VariableContext(shellContext);
        // Scripts add to these maps under their request's position; errors holds placeholder
        // numbers as strings, differences the matching BigDecimal amounts.
        shellContext.setVariable("errors", errors);
        shellContext.setVariable("differences", differences);
        if (IS_DEBUG) {
            LOGGER.debug("betrieb.getSchluessel()={}.", betrieb.getSchluessel());
        }
        PlausibilityResultImpl result = new PlausibilityResultImpl(betrieb.getSchluessel(), disableErrors);
        Set<Double> disabledErrorsSet = getDisabledErrorsFromBetrieb(betrieb, disableErrors, disabledVariables);
        int i = 0;
        // A failing batch is logged and the next still runs, but rules after the failure point in
        // that batch are not reached; a null batch fails at setBinding and is logged by the outer
        // catch.
        for (Script script : scripts) {
            try {
                script.setBinding(shellContext);
                try {
                    script.run();
                } catch (Exception e) {
                    LOGGER.error("Fehler beim Ausf\u00fchren des Scripts i={}: {}", i, e.getMessage());
                }
            } catch (Exception e) {
                LOGGER.error("Fehler bei i={} script.setBinding(shellContext={}): {}", i, shellContext, e.getMessage());
            }
            i++;
        }

        // LinkedHashMap keeps keys in the order the scripts first reported them, so errors are
        // added in that order.
        for (int index : errors.keySet()) {
            Request request = requests.get(index);
            try {
                if (request.hasPlaceHolder()) {
                    // Differences are paired with reported numbers by position (errCount), and
                    // only when the request has an equivalence.
                    List<BigDecimal> differenceList = (request.hasEquivalence()) ? differences.get(index) : null;
                    int errCount = 0;
                    for (String number : errors.get(index)) {
                        result.addError(createErrorFromAssertionNumber(variableContext,
                                request, number, disableErrors, disabledErrorsSet,
                                ListUtils.getElement(differenceList, errCount)));
                        errCount++;
                    }
                } else {
                    // Without a placeholder one error is built, with an empty number so no text
                    // substitution happens, and the first recorded difference.
                    result.addError(createErrorFromAssertionNumber(variableContext,
                            request, EMPTY, disableErrors, disabledErrorsSet,
                            ListUtils.getFirstElement(differences.get(index))));
                }
            } catch (Exception e) {
                // A failure while building one request's errors is logged and skips only that
                // request.
                LOGGER.error("Fehler bei Verarbeitung des Requests: name={}, error={},\nscript={}.",
                        request.getName(), e.getMessage(), request.getScript());
            }
        }
        result.evaluateCode();
        return result;
    }

    /**
     * The values of the given variables in the Betrieb are error numbers to suppress; storing them
     * as doubles lets a value 105 match error number "105". The set is empty when disableErrors is
     * false, and variables without a value are skipped.
     */
    Set<Double> getDisabledErrorsFromBetrieb(Betrieb betrieb, boolean disableErrors, List<Variable> disabledVariables) {
        Set<Double> set = new HashSet<>();
        if (disableErrors) {
            for (Variable variable : disabledVariables) {
                BigDecimal value = betrieb.getBetriebsdatenManager().getField(variable.getName());
                if (value != null) {
                    set.add(value.doubleValue());
                }
            }
        }
        return set;
    }

    private ErrorResultImpl createErrorFromAssertionNumber(VariableContext variableContext,
                                                           Request request, String number,
                                                           boolean disableErrors,
                                                           Set<Double> disabledErrorsSet,
                                                           BigDecimal difference) {
        // With disableErrors set, the error number must parse as a double; otherwise the exception
        // reaches evaluate's catch and the request's errors are dropped.
        ErrorResultImpl errorResult = getErrorFromRequest(request, number, difference);
        boolean disable = false;
        if (disableErrors) {
            disable = disabledErrorsSet.contains(Double.parseDouble(errorResult.getErrorNumber()));
        }
        errorResult.setDisable(disable);
        retrieveVariablesFromAssertion(variableContext, errorResult);
        return errorResult;
    }

    @Override
    public List<PlausibilityResult> evaluate(Iterator<Betrieb> iterator, int fiscalYear, boolean disableErrors,
                                             List<Variable> disabledVariables) {
        // One result per Betrieb, in iterator order, each evaluated independently.
        List<PlausibilityResult> results = new ArrayList<>();
        while (iterator.hasNext()) {
            results.add(evaluate(iterator.next(), fiscalYear, disableErrors, disabledVariables));
        }
        return results;
    }

    private ErrorResultImpl getErrorFromRequest(Request request, String number, BigDecimal difference) {
        String text = request.getErrorText();
        String constraint = request.getConstraint();
        String errorNumber = request.getErrorNumber();
        String differenceText = request.getDifferenceText();
        // The placeholder is a run of '#' as long as getPlaceHolderSize(); e.g. size 2 and number
        // "07" turn "Fehler ##" into "Fehler 07" in text, constraint, error number and difference
        // text alike.
        if (!StringUtils.isEmpty(number)) {
            String pattern = EMPTY;
            for (int i = 0; i < request.getPlaceHolderSize(); i++) {
                pattern += POUND;
            }
            text = text.replaceAll(pattern, number);
            constraint = constraint.replaceAll(pattern, number);
            errorNumber = errorNumber.replaceAll(pattern, number);
            if (differenceText != null) {
                differenceText = differenceText.replaceAll(pattern, number);
            }
        }
        ErrorResultImpl error = new ErrorResultImpl(text, request.getErrorLevel());
        error.setNumber(errorNumber);
        error.setAssertion(constraint);
        if (difference != null) {
            // The difference text is a format template receiving the absolute amount in plain
            // notation, so -12.50 is shown as "12.50".
            error.setDifferenceText(String.format(differenceText, difference.abs().toPlainString()));
        }
        return error;
    }

    @Override
    public Betrieb calculate(Editor editor, Betrieb betrieb, List<Variable> variables) {
        // Sorts the caller's list in place, so formulas are evaluated in Variable's natural order.
        Collections.sort(variables);
        try {
            calculateWithCalculator(betrieb, variables);
        } catch (CalculatorParseException exception) {
            // Only when Calculator rejects a formula are Groovy scripts parsed; values the
            // calculator already stored stay unless a script overwrites them.
            parseFormulas(editor, variables);
            calculateWithGroovyShell(betrieb, variables);
        }
        return betrieb;
    }

    private void calculateWithGroovyShell(Betrieb betrieb, List<Variable> variables) {
        for (Variable variable : variables) {
            ParsedFormula parsedFormula = formulas.get(variable);
            // Variables without a formula have no cache entry and are skipped.
            if (parsedFormula != null) {
                Script script = parsedFormula.getScript();
                ((ShellContext) script.getBinding()).setBetrieb(betrieb);
                BigDecimal value = (BigDecimal) script.run();
                // A zero result is removed rather than stored when CalculationValidator reports
                // all inputs null, so missing data does not produce a field holding 0.
                if (BigDecimal.ZERO.equals(value) && CalculationValidator.checkAllValuesAreNull(betrieb, parsedFormula.getVariables())) {
                    betrieb.getBetriebsdatenManager().removeField(parsedFormula.getVariable());
                } else {
                    betrieb.getBetriebsdatenManager().addField(parsedFormula.getVariable(), value);
                }

            }
        }
    }

    private void calculateWithCalculator(Betrieb betrieb, List<Variable> variables) {
        for (Variable variable : variables) {
            BigDecimal value = Calculator.calculate(betrieb, variable);
            // Same zero rule as the Groovy path, with inputs taken from the formula text via
            // VariableConverter.
            if (BigDecimal.ZERO.equals(value) && CalculationValidator.checkAllValuesAreNull(betrieb, VariableConverter.getVariablesFromScript(variable.getFormel()))) {
                betrieb.getBetriebsdatenManager().removeField(variable.getName());
            } else {
                betrieb.getBetriebsdatenManager().addField(variable.getName(), value);
            }
        }
    }

    void retrieveVariablesFromAssertion(VariableContext variableContext, ErrorResultImpl error) {
        // The script binding holds the Betrieb under the name "V"; all quoted values are read from
        // it.
        Betrieb betrieb = (Betrieb) variableContext.getRequestVariable("V");
        String assertion = error.getAssertion().replaceAll(MASKED_OPENING_BRACKET, OPENING_BRACKET)
                .replaceAll(MASKED_CLOSING_BRACKET, CLOSING_BRACKET);
        for (String value : assertion.split(SPLITTER_REGEX)) {
            // Only tokens starting with a letter followed by word characters, hyphens or commas
            // are examined; substring(1) drops that leading letter before matching.
            if (value.matches("([a-zA-Z])([\\w-,]+)")) {
                LOGGER.info("value={}", value);
                if (VariablePattern.singleMatches(value.substring(1))) {
                    error.addAssertionValue(value, betrieb.getAt(value.substring(1)));
                } else if (VariablePattern.matches(value.substring(1))) {
                    String explodedVariables = EMPTY;
                    Set<String> variables = new TreeSet<>(VariableExtractor.extractVariables(value.substring(1)));
                    for (String variable : variables) {
                        error.addAssertionValue(VariableContext.KEY_V + variable.toUpperCase(), betrieb.getAt(variable));
                        explodedVariables += VariableContext.KEY_V + variable.toUpperCase() + ADD;
                    }
                    // Cuts the trailing " + " left after the last variable.
                    explodedVariables = explodedVariables.substring(0, explodedVariables.length() - ADD.length());

                    error.setAssertion(error.getAssertion().replaceAll(value, explodedVariables));
                    if (error.getDifferenceText() != null) {
                        error.setDifferenceText(error.getDifferenceText().replaceAll(value, explodedVariables));
                    }
                } else {
                    retrieveVariableInContext(variableContext, error, value, betrieb);
                }
            }
        }
    }

    /**
     * Each embedded match is reported, e.g. token "xV1234S01" yields "V1234S01" read as "1234S01";
     * with no match the token is looked up as a binding variable, and excluded names or absent
     * values add nothing.
     */
    void retrieveVariableInContext(VariableContext variableContext, ErrorResultImpl error, String variable, Betrieb betrieb) {
        Pattern pattern = Pattern.compile(VARIABLE_PATTERN);
        Matcher matcher = pattern.matcher(variable);
        boolean empty = true;
        while (matcher.find()) {
            String name = matcher.group();
            error.addAssertionValue(name, betrieb.getAt(name.substring(1)));
            empty = false;
        }
        if (empty) {
            Object object = variableContext.getRequestVariable(variable);
            if (object != null) {
                error.addAssertionValue(variable, object);
            }
        }
    }

    List<Request> getRequests() {
        return requests;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setYear(String year) {
        this.year = year;
        // A year containing a slash is converted to a fiscal year by DataUtil; other values are
        // stored unchanged.
        if (year.contains(SLASH)) {
            this.year = DataUtil.getFiscalYearFromString(year);
        }
    }

    @Override
    public void updateRules(String year) {
        // Clears in place and rebuilds; a null currentEditor makes the next parseFormulas call
        // clear the formula cache.
        requests.clear();
        scripts.clear();
        currentEditor = null;
        this.year = DataUtil.getFiscalYearFromString(year);
        loadRulesAndCreateScripts();
    }

    public void afterPropertiesSet() {
        // The shell must exist before loading, because createScripts parses with it.
        groovyShell = new GroovyShell(new ShellContext());
        loadRulesAndCreateScripts();
    }

    public void createScripts(List<Request> requests) {
        this.requests = requests;
        createScripts();
    }

    private void loadRulesAndCreateScripts() {
        Assert.notNull(path, BEREICH_NICHT_LEER);
        Assert.notNull(year, JAHR_NICHT_LEER);
        if (IS_DEBUG) {
            LOGGER.debug("loadRulesAndCreateScripts path=" + path);
        }
        int i = 0;
        int intYear = Integer.parseInt(year);
        // Tries the given year, then the one before; e.g. year "2021" and path "ldw.c" try
        // "rules/2021/ldw.c", then "rules/2020/ldw.c", and rethrow the second failure.
        while (i < 2) {
            if (IS_DEBUG) {
                LOGGER.debug("loadRulesAndCreateScripts: " + RULES_PATH + SLASH + intYear + SLASH + path);
            }
            try {
                requests = RuleService.getRulesFromClassPath(RULES_PATH + SLASH + intYear + SLASH + path);
                break;
            } catch (Exception e) {
                intYear--;
                i++;
                if (i == 2) {
                    throw e;
                }
            }
        }
        try {
            createScripts();
        } catch (NullPointerException e) {
            LOGGER.error("requests == null: {} ", e.getMessage());
            System.exit(0);
        }
    }

    private void createScriptsForTest() {
        scripts = new ArrayList<>();
        int count = 1;
        int i = 0;
        for (Request request : requests) {
            if (i == 553 || i >= 594 && i <= 605) {
                if (IS_DEBUG) {
                    LOGGER.debug(DEBUG_SCRIPT, i, request.getErrorNumber(), request.getScript());
                }
            }
            scripts.add(getScriptFromText(request.getScript(), count++, request.getErrorNumber()));
            i++;
        }
        groovyShell.resetLoadedClasses();
    }

    private void createScripts() {
        scripts = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        int count = 1;
        Request lastRequest = null;
        for (Request request : requests) {
            lastRequest = request;
            // Example: scripts of 3000, 2000 and 1000 characters; the second is appended because
            // 3000 is below the limit, the third starts a new batch because the first grew past
            // 5000, giving two scripts.
            if (builder.toString().length() >= SCRIPT_BATCH_SIZE_MAX) {
                // The error number passed here belongs to the next batch's first request and only
                // appears in the parse error log.
                scripts.add(getScriptFromText(builder.toString(), count++, request.getErrorNumber()));
                builder = new StringBuilder();
            }
            if (!StringUtils.isEmpty(builder.toString())) {
                builder.append(TextUtils.LINE_SEPARATOR);
            }
            builder.append(request.getScript());
        }
        try {
            scripts.add(getScriptFromText(builder.toString(), count, lastRequest.getErrorNumber()));
        } catch (NullPointerException e) {
            // keine Requests vorhanden
        }
        // Clears the class cache of the shell's loader after parsing; the parsed Script objects
        // stay usable.
        groovyShell.resetLoadedClasses();
    }

    /**
     * Erzeugt aus {@code scriptText} ein Script.
     *
     * @return {@link Script}
     */
    private Script getScriptFromText(String scriptText, int i, String errorNumber) {
        // Variable references become subscripts before parsing; the class name combines the script
        // prefix, the path and the batch number. A parse error is logged and yields null.
        String script = VariableConverter.convertVariablesFromScript(scriptText);
        GroovyCodeSource source = new GroovyCodeSource(script, BASE_SCRIPT_NAME + path
                + Converter.getStringValue(i, SCRIPT_NAME_DIGITS), DEFAULT_CODE_BASE);
        try {
            return groovyShell.parse(source);
        } catch (Exception e) {
            System.err.println("---------- Fehler beim Parsen von scriptText=" + scriptText);
            e.printStackTrace();
            LOGGER.error(ERROR_SCRIPT, errorNumber, e.getMessage(), scriptText);
            return null;
        }
    }

    public void setSession(WinPlausiSession session) {
        // Uses the fiscal year from the session settings, so the slash conversion of setYear
        // applies.
        setYear(session.getSettings().getFiscalYear());
    }

    /**
     * Bereitet die Formeln f\u00fcr die Berechnung {@code calculate} vor.
     */
    private void parseFormulas(Editor editor, List<Variable> groupVariables) {
        // The cache is valid for one editor only; switching editors discards every parsed formula.
        if (!editor.equals(this.currentEditor)) {
            this.currentEditor = editor;
            if (formulas == null) {
                formulas = new WeakHashMap<>();
            } else {
                formulas.clear();
            }
        }

        // Only variables not yet cached are parsed; variables without a formula are never cached,
        // so they are checked again on each call.
        List<Variable> rest = new ArrayList<>(groupVariables);
        rest.removeAll(formulas.keySet());
        if (!rest.isEmpty()) {
            for (Variable variable : rest) {
                if (variable.getFormel() != null) {
                    ParsedFormula parsedFormula = FormulaTokenizer.generateScript(variable);
                    parsedFormula.setScript(groovyShell.parse(parsedFormula.getFormula()));
                    formulas.put(variable, parsedFormula);
                }
            }
            groovyShell.resetLoadedClasses();
        }
    }

}
