// Stand-in for the IDE platform type PrefixMatcher.
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

/** Decides which names the typed prefix selects. */
public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(@NotNull String prefix) {
    myPrefix = prefix;
  }

  public @NotNull String getPrefix() {
    return myPrefix;
  }

  public abstract boolean prefixMatches(@NotNull String name);
}
