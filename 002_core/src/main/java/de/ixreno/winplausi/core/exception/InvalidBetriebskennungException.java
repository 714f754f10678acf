package de.ixreno.winplausi.core.exception;

/**
 * Falls under ValidationException, not under FatalValidationException.
 */
public class InvalidBetriebskennungException extends ValidationException {

  public InvalidBetriebskennungException(String message) {
    super(message);
  }
}
