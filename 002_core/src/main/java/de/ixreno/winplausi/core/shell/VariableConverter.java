/*
 * Works on script text using VariablePattern.PATTERN: one method wraps each match as a subscript,
 * the other lists the matches. ShellImpl rewrites rule scripts with the first before parsing and
 * uses the second to find a formula's inputs.
 */
package de.ixreno.winplausi.core.shell;

import de.ixreno.winplausi.core.model.variable.VariablePattern;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

final class VariableConverter {

    static final String SQUARE_BRACKET_OPEN = "[";
    static final String SQUARE_BRACKET_CLOSE = "]";
    static final String QUOTE = "\"";

    private VariableConverter() {
    }

    /**
     * Text between matches is copied unchanged, so a script with no match comes back equal, and an
     * empty script gives an empty string; each match becomes ["match"], read from the binding by
     * that name.
     */
    public static String convertVariablesFromScript(String script) {
        Matcher matcher = VariablePattern.PATTERN.matcher(script);

        // Eine Variable in einem Script wird durch ein Array erg\u00e4nzt
        // z. B. ["variable"]

        String s = "";
        int index = 0;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            s += script.substring(index, start);
            s += SQUARE_BRACKET_OPEN + QUOTE + matcher.group() + QUOTE + SQUARE_BRACKET_CLOSE;
            index = end;
        }
        if (index < script.length()) {
            s += script.substring(index);
        }
        return s;
    }

    /**
     * Gibt eine Liste mit allen im Script enthaltenen Variablen.
     *
     * @return {@code List<String>}
     */
    public static List<String> getVariablesFromScript(String script) {
        // Matches are listed in order of appearance, and a variable used twice appears twice.
        Matcher matcher = VariablePattern.PATTERN.matcher(script);
        List<String> list = new ArrayList<>();
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }
}
