/*
 * Holds shared integer constants: the error bounds ERROR_MIN and ERROR_MAX, spanning 1 to 5, and
 * the codes PK1 to PK9, each equal to its own digit. The private constructor prevents instances.
 */
package de.ixreno.winplausi.core;

public final class PlausibilityResultUtils {

  public static final int ERROR_MAX = 5;

  public static final int ERROR_MIN = 1;

  public static final int PK9 = 9;

  public static final int PK8 = 8;

  public static final int PK7 = 7;

  public static final int PK6 = 6;

  public static final int PK5 = 5;

  public static final int PK4 = 4;

  public static final int PK3 = 3;

  public static final int PK2 = 2;

  public static final int PK1 = 1;

  // utility class, not instantiable
  private PlausibilityResultUtils() {
  }

}
