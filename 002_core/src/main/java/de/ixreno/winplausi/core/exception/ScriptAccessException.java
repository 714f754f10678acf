package de.ixreno.winplausi.core.exception;

/**
 * Unchecked, and carries only a message with no wrapped cause.
 */
public class ScriptAccessException extends RuntimeException {

  public ScriptAccessException(String message) {
    super(message);
  }
}
