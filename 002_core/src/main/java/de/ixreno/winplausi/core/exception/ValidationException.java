package de.ixreno.winplausi.core.exception;

/**
 * Unchecked base of the non-fatal validation exceptions, with a message only.
 */
public class ValidationException extends RuntimeException {

  public ValidationException(String message) {
    super(message);
  }
}
