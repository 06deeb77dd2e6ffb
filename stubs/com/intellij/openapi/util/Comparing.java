// Stand-in for the IDE platform type Comparing.
package com.intellij.openapi.util;

import org.jetbrains.annotations.Nullable;

public final class Comparing {
  private Comparing() {
  }

  public static boolean strEqual(@Nullable String s1, @Nullable String s2, boolean caseSensitive) {
    if (s1 == null || s1.isEmpty()) return s2 == null || s2.isEmpty();
    return caseSensitive ? s1.equals(s2) : s1.equalsIgnoreCase(s2);
  }
}
