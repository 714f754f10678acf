/*
 * Builds a single name-keyed map of every variable in an editor when it is constructed, by walking
 * its forms, then their rows, then their variables, and answers all later lookups from that map. A
 * null editor gives an empty plan and a message on standard error. The formula query builds a new
 * name-sorted map each time it is called.
 */
package de.ixreno.winplausi.core.service.variable;

import de.ixreno.winplausi.core.model.variable.Editor;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.VariablenPlan;
import de.ixreno.winplausi.core.model.variable.Zeile;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * Die Implementierung des Variablenplans dient als Container für den Editor und bietet einen komfortableren Zugriff auf alle Variablen.
 * 
 * 
 */
public class VariablenPlanImpl implements VariablenPlan {

	/** Alle Variablen des Editors. */
	private final Map<String, Variable> variables = new HashMap<String, Variable>();

	/**
	 * Der Konstruktor des Variablenplans.
	 */
	public VariablenPlanImpl(final Editor pEditor) {
		if (pEditor != null) {
			for (Formular lFormular : pEditor.getFormulare()) {
				for (Zeile lZeile : lFormular.getZeilen()) {
					for (Variable lVariable : lZeile.getVariablen()) {
						// If two variables share a name, the one met later in form and row order
						// replaces the earlier one.
						variables.put(lVariable.getName(), lVariable);
					}
				}
			}
		} else {
			// The map stays empty, so getVariable returns null and hasVariable returns false for
			// every name.
			System.err.println("Editor ist null!");
		}
	}

	@Override
	public Variable getVariable(final String pVariableName) {
		// An unknown name yields null.
		return variables.get(pVariableName);
	}

	@Override
	public boolean hasVariable(final String pVariableName) {
		// A null name throws IllegalArgumentException here.
		Assert.notNull(pVariableName, "Variable name cannot be empty!");
		return variables.containsKey(pVariableName);
	}

	@Override
	public Map<String, Variable> getVariables() {
		// This returns the internal map itself, so changes made by a caller change the plan.
		return variables;
	}

	@Override
	public Map<String, Variable> getVariablesWithFormula() {
		// A TreeMap orders the result by variable name.
		Map<String, Variable> lVariablen = new TreeMap<String, Variable>();
		for (Variable lVariable : variables.values()) {
			// isEmpty treats both null and "" as having no formula, but a formula of only spaces
			// still counts.
			if (!StringUtils.isEmpty(lVariable.getFormel())) {
				lVariablen.put(lVariable.getName(), lVariable);
			}
		}
		return lVariablen;
	}

}
