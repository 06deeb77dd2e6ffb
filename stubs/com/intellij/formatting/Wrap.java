// Stand-in for the IDE platform type Wrap.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

/** Whether blocks start new lines; blocks sharing one wrap are wrapped together. */
public final class Wrap {
  final WrapType myType;
  final boolean myWrapFirstElement;

  private Wrap(@NotNull WrapType type, boolean wrapFirstElement) {
    myType = type;
    myWrapFirstElement = wrapFirstElement;
  }

  /** wrapFirstElement false: the first block using the wrap stays where it is. */
  public static @NotNull Wrap createWrap(@NotNull WrapType type, boolean wrapFirstElement) {
    return new Wrap(type, wrapFirstElement);
  }
}
