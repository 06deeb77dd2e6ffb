/*
 * Pairs the case rule for unquoted names with the rule for quoted ones; choose picks a rule by
 * quoting, and every predefined constant keeps quoted names exact. Equality and hash cover both
 * rules, so a newly built pair equals the constant with the same rules.
 */
package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

/** The cases of plain (unquoted) and quoted names. */
public final class Casing {
  public static final Casing EXACT = new Casing(Case.EXACT, Case.EXACT);
  /**
   * namesEqual compares a side whose rule is MIXED ignoring case.
   */
  public static final Casing MIXED = new Casing(Case.MIXED, Case.EXACT);
  public static final Casing UPPER = new Casing(Case.UPPER, Case.EXACT);
  public static final Casing LOWER = new Casing(Case.LOWER, Case.EXACT);

  public final @NotNull Case plain;
  public final @NotNull Case quoted;

  public Casing(@NotNull Case plain, @NotNull Case quoted) {
    this.plain = plain;
    this.quoted = quoted;
  }

  public @NotNull Case choose(boolean unquoted) {
    return unquoted ? plain : quoted;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Casing c && c.plain == plain && c.quoted == quoted;
  }

  @Override
  public int hashCode() { return plain.hashCode() * 31 + quoted.hashCode(); }

  @Override
  public String toString() { return plain + "/" + quoted; }
}
