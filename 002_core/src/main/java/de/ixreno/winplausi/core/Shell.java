/*
 * Entry point for rule evaluation. It checks one Betrieb, or each Betrieb from an iterator, for a
 * fiscal year against the given variables, optionally skipping deactivated errors. It can also
 * recalculate a Betrieb through an Editor, and updateRules loads rules from a path.
 */
package de.ixreno.winplausi.core;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.variable.Editor;
import de.ixreno.winplausi.core.model.variable.Variable;

import java.util.Iterator;
import java.util.List;

public interface Shell {

  public PlausibilityResult evaluate(Betrieb betrieb, int fiscalYear, boolean skipDeactivatedErrors, List<Variable> variables);

  public List<PlausibilityResult> evaluate(Iterator<Betrieb> betriebe, int fiscalYear, boolean skipDeactivatedErrors, List<Variable> variables);

  public Betrieb calculate(Editor editor, Betrieb betrieb, List<Variable> variables);

  public void updateRules(String rulePath);

}
