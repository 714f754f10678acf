/*
 * Gives read access to a ShellContext's variables by name, returning null for a fixed set of names
 * (ABS, MOD, EQ, IN, formatIt, int) so those tokens are not reported as assertion values.
 */
package de.ixreno.winplausi.core.shell;

import java.util.HashSet;
import java.util.Set;

public class VariableContext {

    /**
     * Name under which the Betrieb is bound, also used as prefix for expanded variable names.
     */
    public static final String KEY_V = "V";

    private static final Set<String> EXCLUSIONS = getExclusions();

    private final ShellContext shellContext;

    private static Set<String> getExclusions() {
        Set<String> set = new HashSet<>();
        set.add("ABS");
        set.add("MOD");
        set.add("EQ");
        set.add("IN");
        set.add("formatIt");
        set.add("int");
        return set;
    }

    public VariableContext(ShellContext shellContext) {
        this.shellContext = shellContext;
    }

    public Object getRequestVariable(String name) {
        return (EXCLUSIONS.contains(name)) ? null : shellContext.getVariable(name);
    }
}
