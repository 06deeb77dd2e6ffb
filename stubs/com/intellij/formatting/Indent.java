// Stand-in for the IDE platform type Indent.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

/** The indent of a block's lines relative to its parent block: none, or one indent step. */
public final class Indent {
  private static final Indent NONE = new Indent(false);
  private static final Indent NORMAL = new Indent(true);

  final boolean myNormal;

  private Indent(boolean normal) {
    myNormal = normal;
  }

  public static @NotNull Indent getNoneIndent() {
    return NONE;
  }

  public static @NotNull Indent getNormalIndent() {
    return NORMAL;
  }
}
