/*
 * Read-only view of one failed plausibility check: its level, its texts, the assertion that was
 * checked with the values it used, and whether it is disabled.
 */
package de.ixreno.winplausi.core;

import java.util.Map;

public interface ErrorResult {

  public String getErrorNumber();

  public ErrorLevel getErrorLevel();

  public String getErrorText();

  public String getAssertion();

  public Map<String, Object> getAssertionValues();

  public boolean isDisabled();

  public String getDifferenceText();

}
