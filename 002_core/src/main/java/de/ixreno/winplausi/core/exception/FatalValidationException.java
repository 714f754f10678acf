package de.ixreno.winplausi.core.exception;

/**
 * Unchecked, and separate from ValidationException, so catching one does not catch the other.
 */
public class FatalValidationException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public FatalValidationException() {
    super();
  }

  public FatalValidationException(String message) {
    super(message);
  }

}
