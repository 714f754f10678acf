package de.ixreno.winplausi.core.model.rules;

/**
 * One line of rule code, tagged as an IF, CODE, LOOP or END_IF line.
 */
public class CodeLine {

	public enum CodeType {
		IF, CODE, LOOP, END_IF
	}

	private CodeType type;
	private String code;

	/**
	 * Creates a new code line from the given type and code.
	 * 
	 * @param type
	 *            the code type of this line (if, code, loop or end_if)
	 * @param code
	 *            the code of this line
	 */
	public CodeLine(final CodeType type, final String code) {
		this.type = type;
		this.code = code;
	}

	public CodeType getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Appends the text as given, with no separator or line break added.
	 */
	public void addLine(final String line) {
		code += line;
	}

	@Override
	public String toString() {
		return type.toString() + " " + code;
	}
}
