/*
 * Collects one rule as an error code, a constraint, an error text and two ordered lists of
 * CodeLine entries, a header and a body. Lines are appended in call order through addHeaderLine
 * and addBodyLine, and the lookups scan those lists. The loop lookups return the first LOOP line
 * and the last-line lookups return the final entry; both return null when nothing fits.
 */
package de.ixreno.winplausi.core.model.rules;

import java.util.ArrayList;
import java.util.List;

public class Rule {
	private String errorCode;
	private String constraint;
	
	private String errorText;
	
	/**
	 * The getters hand out these live lists, not copies, so a caller that adds or removes entries
	 * changes the rule itself.
	 */
	private List<CodeLine> header = new ArrayList<CodeLine>();
	private List<CodeLine> body = new ArrayList<CodeLine>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getConstraint() {
		return constraint;
	}

	public void setConstraint(String constraint) {
		this.constraint = constraint;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public void addHeaderLine(final CodeLine.CodeType type, final String text) {
		header.add(new CodeLine(type, text));
	}

	public List<CodeLine> getHeaderContent() {
		return header;
	}

	public CodeLine getLoopFromHeader() {
		return getLoopLineFromList(header);
	}

	public CodeLine getLastHeaderLine() {
		return getLastLineFromList(header);
	}

	public CodeLine getLastLineFromList(final List<CodeLine> c) {
		// Checking for an empty list first returns null instead of letting get(-1) throw an
		// IndexOutOfBoundsException.
		return c.isEmpty() ? null : c.get(c.size() - 1);
	}

	public void addBodyLine(final CodeLine.CodeType type, final String text) {
		body.add(new CodeLine(type, text));
	}

	public List<CodeLine> getBodyContent() {
		return body;
	}

	public CodeLine getLoopFromBody() {
		return getLoopLineFromList(body);
	}

	private CodeLine getLoopLineFromList(final List<CodeLine> c) {
		for (CodeLine line : c) {
			if (CodeLine.CodeType.LOOP.equals(line.getType())) {
				return line;
			}
		}

		return null;
	}

	public CodeLine getLastBodyLine() {
		return getLastLineFromList(body);
	}
}
