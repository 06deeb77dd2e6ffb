// Stand-in for the IDE platform type Alignment.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

/**
 * Blocks sharing one alignment start in the same column. Without backward shift the column is the
 * first block's; with it, earlier blocks move right to line up with later ones too.
 */
public final class Alignment {
  final boolean myAllowBackwardShift;

  private Alignment(boolean allowBackwardShift) {
    myAllowBackwardShift = allowBackwardShift;
  }

  public static @NotNull Alignment createAlignment() {
    return new Alignment(false);
  }

  public static @NotNull Alignment createAlignment(boolean allowBackwardShift) {
    return new Alignment(allowBackwardShift);
  }
}
