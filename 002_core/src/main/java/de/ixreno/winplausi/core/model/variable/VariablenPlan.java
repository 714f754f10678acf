/*
 * Lookup contract for Variable objects keyed by name, including a map limited to variables that
 * have a formula.
 */
package de.ixreno.winplausi.core.model.variable;

import java.util.Map;

public interface VariablenPlan {
	Variable getVariable(String name);

	boolean hasVariable(String name);

	Map<String, Variable> getVariables();

	Map<String, Variable> getVariablesWithFormula();

}
