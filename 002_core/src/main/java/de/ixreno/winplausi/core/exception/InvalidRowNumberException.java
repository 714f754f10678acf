package de.ixreno.winplausi.core.exception;

/**
 * Falls under ValidationException, so it is not a fatal validation error.
 */
public class InvalidRowNumberException extends ValidationException {

  public InvalidRowNumberException(String message) {
    super(message);
  }
}
