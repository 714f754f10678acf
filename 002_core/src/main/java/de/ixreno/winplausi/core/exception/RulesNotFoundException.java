package de.ixreno.winplausi.core.exception;

/**
 * Unchecked, and carries only a message with no wrapped cause.
 */
public class RulesNotFoundException extends RuntimeException {

  public RulesNotFoundException(String message) {
    super(message);
  }
}
