/*
 * Unchecked exception the calculator throws when a formula or variable name has the wrong format.
 */
package de.ixreno.winplausi.core.shell;

public class CalculatorParseException	extends RuntimeException {

	public CalculatorParseException(final String pString) {
		super(pString);
	}

	private static final long serialVersionUID = -6525496113910554417L;
}
