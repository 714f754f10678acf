/*
 * Tracks process-wide warnings in a static set, so every caller shares the same state regardless
 * of instance. Adding or removing reports whether the set actually changed. A TreeSet keeps the
 * entries in enum declaration order.
 */
package de.ixreno.winplausi.core.model;

import java.util.Set;
import java.util.TreeSet;

public class Status {

  public enum Warning {
    MOVE_2810_2839
  }

  /**
   * Static and unsynchronized, shared by the whole JVM.
   */
  private static Set<Warning> warnings = new TreeSet<Warning>();

  public static boolean hasWarning(Warning warning) {
    return warnings.contains(warning);
  }

  public static boolean addWarning(Warning warning) {
    return warnings.add(warning);
  }

  public static boolean removeWarning(Warning warning) {
    return warnings.remove(warning);
  }
}
