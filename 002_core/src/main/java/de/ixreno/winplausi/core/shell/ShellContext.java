package de.ixreno.winplausi.core.shell;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;

import groovy.lang.Binding;

import org.codehaus.groovy.runtime.MethodClosure;

/**
 * Der ShellContext dient als das Laufzeitobjekt für die Ausführung der
 * Formeln. Methoden und Properties können komfortabel verarbeitet und
 * existieren zur Evaluationszeit.
 * 
 *
 */
public class ShellContext extends Binding {

	/** Methodenname für ABS. */
	static final String METHOD_ABS = "ABS";
	/** Methodenname für Modulo. */
	static final String METHOD_MOD = "MOD";
	/** Methodenname für EQ. */
	static final String METHOD_EQ = "EQ";
	/** Methodenname für IN. */
	static final String METHOD_IN = "IN";
	/** Methodenname für IT. */
	static final String METHOD_IT = "formatIt";

    public static final String KEY_V = "V";
	public static final String KEY_ERROR = "errors";
	public static final String KEY_DIFFERENCES = "differences";

	static final String KEY_WJ = "WJ";

	/** Zusätzliche Variablen, die beim Setzen des Betriebs mit 0 vorbelegt werden. */
	private static final String[] CUSTOMED_VARIABLES = {"AUSB1", "AUSB2", "AUSB3", "AK100", "StBodenBew", "AltSa", "FELDINVA6", "EINZELFLAECHEN", "SWON", "FELDINVA4", "FELDINVA1", "FELDINVA2", "V9801", "V9803", "V9804"};

	/**
	 * Erstellt einen leeren ShellContext, in dem nur die Funktionen gebunden sind.
	 *
	 */
	public ShellContext() {
		bindVariablesAndMethods();
	}

	/**
	 * Setzt den ShellContext mit einem Betrieb und dem Wirtschaftsjahr auf.
	 *
	 * @param pBetrieb
	 *            Setzt den Betrieb
	 * @param pWirtschaftsjahr
	 *			  Wirtschaftsjahr
	 */
	public ShellContext(final Betrieb pBetrieb, int pWirtschaftsjahr) {
		// Binds the functions first, so the Betrieb and WJ are added next to them.
		this();
		setBetrieb(pBetrieb);
		setVariable(KEY_WJ, pWirtschaftsjahr);

	}

	/**
	 * Der ShellContext kann auch Runtime für neu gesetzte Betriebe genutzt
	 * werden.
	 *
	 * @param pBetrieb
	 *            Setzt den Betrieb
	 */
	public void setBetrieb(final Betrieb pBetrieb) {
		setVariable(KEY_V, pBetrieb);
		// The Betrieb is bound under both "V" and "v" so formulas can use either case.
		setVariable(KEY_V.toLowerCase(), pBetrieb);
		for (String lCustomedVariable : CUSTOMED_VARIABLES) {
			// These are reset to 0 on every setBetrieb call, replacing values left from an earlier
			// Betrieb.
			setVariable(lCustomedVariable, 0);
		}
	}

	private void bindVariablesAndMethods() {

		// The closure targets the lower-case method name, so ABS calls FunctionHelper.abs while
		// the binding key stays upper case.
		MethodClosure lAbsClosure = new MethodClosure(FunctionHelper.class, METHOD_ABS.toLowerCase());
		setVariable(METHOD_ABS, lAbsClosure);

		MethodClosure lModClosure = new MethodClosure(FunctionHelper.class, METHOD_MOD.toLowerCase());
		setVariable(METHOD_MOD, lModClosure);

		MethodClosure lEqClosure = new MethodClosure(FunctionHelper.class, METHOD_EQ.toLowerCase());
		setVariable(METHOD_EQ, lEqClosure);

		MethodClosure lInClosure = new MethodClosure(FunctionHelper.class, METHOD_IN.toLowerCase());
		setVariable(METHOD_IN, lInClosure);

		// formatIt is bound under its own name, because the method name is not lower case.
		MethodClosure lItClosure = new MethodClosure(FunctionHelper.class, METHOD_IT);
		setVariable(METHOD_IT, lItClosure);
	}
}
