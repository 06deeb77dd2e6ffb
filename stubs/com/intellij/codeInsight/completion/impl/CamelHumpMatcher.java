// Stand-in for the IDE platform type CamelHumpMatcher.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.PrefixMatcher;
import org.jetbrains.annotations.NotNull;

/**
 * Matches the prefix against the name in pieces, each piece at the start of a word of the name or
 * right after the previous piece: "fiNa" and "fn" both match "first_name" and "firstName".
 */
public class CamelHumpMatcher extends PrefixMatcher {
  private final boolean myCaseSensitive;

  public CamelHumpMatcher(@NotNull String prefix, boolean caseSensitive) {
    super(prefix);
    myCaseSensitive = caseSensitive;
  }

  @Override
  public boolean prefixMatches(@NotNull String name) {
    return myPrefix.isEmpty() || matches(name, 0, 0, true);
  }

  private boolean matches(String name, int p, int n, boolean wordStartOnly) {
    if (p == myPrefix.length()) return true;
    for (int i = n; i < name.length(); i++) {
      boolean contiguous = i == n && !wordStartOnly;
      if ((contiguous || isWordStart(name, i)) && same(myPrefix.charAt(p), name.charAt(i)) && matches(name, p + 1, i + 1, false)) {
        return true;
      }
    }
    return false;
  }

  private boolean same(char a, char b) {
    return myCaseSensitive ? a == b : Character.toLowerCase(a) == Character.toLowerCase(b);
  }

  private static boolean isWordStart(String name, int i) {
    if (i == 0) return true;
    char prev = name.charAt(i - 1);
    char c = name.charAt(i);
    return !Character.isLetterOrDigit(prev) && Character.isLetterOrDigit(c) ||
           Character.isUpperCase(c) && Character.isLowerCase(prev) ||
           Character.isDigit(c) != Character.isDigit(prev);
  }
}
