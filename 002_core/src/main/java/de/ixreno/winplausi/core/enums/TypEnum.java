/*
 * Maps the three session types FSN, FIS and LDW to the integer codes 1, 2 and 3 and to their text
 * forms. Conversions go both ways, from code or text to a constant and from a constant back to
 * code or text; unknown input gives null or "".
 */
package de.ixreno.winplausi.core.enums;

public enum TypEnum {
  FSN(1), FIS(2), LDW(3);

  private final Integer value;

  private TypEnum(Integer value) {
    this.value = value;
  }

  /**
   * Scans all constants; a null or unmatched code such as 4 returns null rather than throwing.
   */
  public static TypEnum fromValue(Integer value) {
    if (value != null) {
      for (TypEnum typ : TypEnum.values()) {
        if (typ.value.equals(value)) {
          return typ;
        }
      }
    }
    return null;
  }

  @Override
  public String toString() {
    switch (this.value) {
    case 1:
      return "FSN";
    case 2:
      return "FIS";
    case 3:
      return "LDW";
    default:
      return "";
    }
  }

  /**
   * Matching is case-sensitive, so "fsn" returns null. Because this is a switch on a String, a
   * null argument throws NullPointerException.
   */
  public static TypEnum getForText(String value) {
    switch (value) {
    case "FSN":
      return FSN;
    case "FIS":
      return FIS;
    case "LDW":
      return LDW;
    default:
      return null;
    }
  }

  /**
   * The Integer is unboxed for the switch, so null throws NullPointerException, while an unknown
   * code returns "".
   */
  public static String getText(Integer value) {
    switch (value) {
    case 1:
      return "FSN";
    case 2:
      return "FIS";
    case 3:
      return "LDW";
    default:
      return "";
    }
  }

  public Integer toValue() {
    return this.value;
  }
}
