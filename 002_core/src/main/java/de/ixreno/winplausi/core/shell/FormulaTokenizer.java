package de.ixreno.winplausi.core.shell;

import de.ixreno.winplausi.core.model.variable.Variable;

/**
 * Dieser Tokenizer generiert die verarbeitbare Form der Formel.
 * 
 *
 */
final class FormulaTokenizer {

	private FormulaTokenizer() {
		// final class
	}

	/**
	 * Erzeugt die geparste Formel mit Hilfe des {@link VariableConverter}.
	 * 
	 * @param pVariable
	 *            Variablenobjekt aus dem Editor
	 * @return Geparste Formel
	 */
	public static ParsedFormula generateScript(final Variable pVariable) {
		ParsedFormula lParsedFormula = new ParsedFormula(pVariable.getName());
		// The converted formula comes from upper-cased text, but the variable list comes from the
		// text in its original case, so the two may differ in case.
		lParsedFormula.setFormula(VariableConverter.convertVariablesFromScript(pVariable.getFormel().toUpperCase()));
		lParsedFormula.setVariables(VariableConverter.getVariablesFromScript(pVariable.getFormel()));
		return lParsedFormula;
	}

}
