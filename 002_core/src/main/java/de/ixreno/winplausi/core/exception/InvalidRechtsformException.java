package de.ixreno.winplausi.core.exception;

/**
 * Falls under FatalValidationException, unlike the other invalid-input exceptions here.
 */
public class InvalidRechtsformException extends FatalValidationException {

  public InvalidRechtsformException() {
    super();
  }

  public InvalidRechtsformException(String message) {
    super(message);
  }

}
