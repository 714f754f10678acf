/*
 * Mutable holder for one formula variable. Only the variable name is fixed at construction. The
 * Groovy text, the list of variable names it uses and the compiled Script are set afterwards
 * through setters, and their getters return null until then.
 */
package de.ixreno.winplausi.core.shell;

import groovy.lang.Script;

import java.util.List;

/**
 * Formel einer Variablen als Groovy-Text und Script mit den darin verwendeten Variablen.
 */
class ParsedFormula {

	private final String variable;
	private String formula;
	private List<String> variables;
	private Script script;

	ParsedFormula(final String variable) {
		this.variable = variable;
	}

	public String getVariable() {
		return variable;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(final String formula) {
		this.formula = formula;
	}

	public List<String> getVariables() {
		return variables;
	}

	public void setVariables(final List<String> variables) {
		this.variables = variables;
	}

	public Script getScript() {
		return script;
	}

	public void setScript(final Script script) {
		this.script = script;
	}
}
