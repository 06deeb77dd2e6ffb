package com.intellij.database.util;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

/** How a DBMS stores a name: folded to upper or lower case, kept as written (MIXED, compared ignoring case) or EXACT. */
public enum Case {
  /**
   * Only EXACT is case-sensitive; MIXED keeps the name as written but compares ignoring case.
   */
  UPPER(false), LOWER(false), MIXED(false), EXACT(true);

  public final boolean sensitive;

  Case(boolean sensitive) {
    this.sensitive = sensitive;
  }

  @Contract("null -> null; !null -> !null")
  public @Nullable String apply(@Nullable String name) {
    if (name == null) return null;
    return switch (this) {
      case UPPER -> name.toUpperCase(Locale.ROOT);
      case LOWER -> name.toLowerCase(Locale.ROOT);
      // MIXED and EXACT keep the name unchanged. Folding uses Locale.ROOT so results do not depend
      // on the default locale.
      default -> name;
    };
  }
}
