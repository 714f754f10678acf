/*
 * Outcome of checking one Betrieb: its key, a plausibility code, the evaluation time as a long,
 * and the list of errors found.
 */
package de.ixreno.winplausi.core;

import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;

import java.util.List;

public interface PlausibilityResult {

  public BetriebsSchluessel getBetriebsSchluessel();

  public int getPlausibilityCode();

  public long getPlausibilityDateTime();

  public List<ErrorResult> getErrors();

}
