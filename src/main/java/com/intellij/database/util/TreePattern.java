package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

/**
 * A selection of the objects of data sources, as a tree: the top groups hold one node per data source
 * (by name), their groups the namespaces below, and so on. Imports and search paths are such selections.
 */
public final class TreePattern {
  public static final TreePattern EMPTY = new TreePattern();

  public final @NotNull TreePatternNode.Group @NotNull [] roots;

  public TreePattern(@NotNull TreePatternNode.Group @NotNull ... roots) {
    // The array is kept, not copied. EMPTY has no roots, so contains is false for every path but
    // null.
    this.roots = roots;
  }

  @Override
  public String toString() { return Arrays.toString(roots); }
}
