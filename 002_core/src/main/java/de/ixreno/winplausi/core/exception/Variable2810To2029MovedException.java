package de.ixreno.winplausi.core.exception;

/**
 * Unchecked, and outside the validation exception hierarchy.
 */
public class Variable2810To2029MovedException extends RuntimeException {

  public Variable2810To2029MovedException(String message) {
    super(message);
  }
}
