// Stand-in for the IDE platform type BracePair.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class BracePair {
  /**
   * Unlike the platform's BracePair, this stub keeps none of its arguments.
   */
  public BracePair(@NotNull IElementType leftBrace, @NotNull IElementType rightBrace, boolean structural) {
  }
}
