/*
 * Removes every character that Character.isWhitespace accepts and passes null through; e.g. "a
 * b\tc" gives "abc".
 */
package com.intellij.database.util.common;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public final class StringFun {
  private StringFun() {
  }

  @Contract("null -> null; !null -> !null")
  public static @Nullable String removeSpaces(@Nullable String s) {
    if (s == null) return null;
    // Sized to the input, which is the longest the result can be.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!Character.isWhitespace(c)) sb.append(c);
    }
    return sb.toString();
  }
}
