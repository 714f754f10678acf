/*
 * Ranks an error's severity; each level carries a star marker text that getText returns.
 */
package de.ixreno.winplausi.core;

public enum ErrorLevel {

  MAJOR("***+"), MAJOR_DEACTIVABLE("***"), MINOR("*"), UNDEFINED("");

  private String text;

  
  private ErrorLevel(String text) {
    this.text = text;
  }


  public String getText() {
    return text;
  }

}
