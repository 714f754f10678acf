/*
 * Holds the settings of one named check: error text, script, error level and number, a placeholder
 * flag with its size, a constraint, and an equivalence flag with its difference text. The name is
 * fixed by the constructor and has no setter. Every other field is set one by one afterwards, so
 * any field not yet set stays null, except that the two flags default to false and the placeholder
 * size to 0. Nothing checks that the fields agree with each other, so a size may be set while the
 * placeholder flag is still false.
 */
package de.ixreno.winplausi.core.model.rules;

import de.ixreno.winplausi.core.ErrorLevel;

public class Request {
	private String name;
	private String errorText;
	private String script;
	private ErrorLevel errorLevel;
	private String errorNumber;
	private boolean placeHolder = false;
	private int placeHolderSize = 0;
	private String constraint;
	private boolean equivalence = false;
	private String differenceText;

	@Override
	public String toString() {
		// Each field after the name starts on a new line with a leading space, so the output
		// prints as an indented block under the name.
		return "Request: name=" + name + "\n errorText=" + errorText + "\n script=" + script + "\n errorNumber=" + errorNumber
				+ "\n placeHolder=" + placeHolder + "\n placeHolderSize=" + placeHolderSize + "\n constraint=" + constraint
				+ "\n equivalence=" + equivalence + "\n differenceText=" + differenceText;
	}
	
	public Request(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getScript() {
		return script;
	}

	public void setErrorLevel(ErrorLevel errorLevel) {
		this.errorLevel = errorLevel;
	}

	public ErrorLevel getErrorLevel() {
		return errorLevel;
	}

	public void setErrorNumber(String errorNumber) {
		this.errorNumber = errorNumber;
	}

	public String getErrorNumber() {
		return errorNumber;
	}

	public boolean hasPlaceHolder() {
		return placeHolder;
	}

	public void setPlaceHolder(boolean placeHolder) {
		this.placeHolder = placeHolder;
	}

	public int getPlaceHolderSize() {
		return placeHolderSize;
	}

	public void setPlaceHolderSize(int placeHolderSize) {
		this.placeHolderSize = placeHolderSize;
	}

	public String getConstraint() {
		return constraint;
	}

	public void setConstraint(String constraint) {
		this.constraint = constraint;
	}

	public boolean hasEquivalence() {
		return equivalence;
	}

	public void setEquivalence(boolean equivalence) {
		this.equivalence = equivalence;
	}

	public String getDifferenceText() {
		return differenceText;
	}

	public void setDifferenceText(String differenceText) {
		this.differenceText = differenceText;
	}
}
