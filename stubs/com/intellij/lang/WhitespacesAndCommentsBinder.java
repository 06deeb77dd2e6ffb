// Stand-in for the IDE platform type WhitespacesAndCommentsBinder.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Decides where a node's edge goes within the whitespace/comment tokens next to it: the result is
 * an index into {@code tokens} (0 = before all of them, tokens.size() = after all of them).
 */
@FunctionalInterface
public interface WhitespacesAndCommentsBinder {
  int getEdgePosition(@NotNull List<? extends IElementType> tokens, boolean atStreamEdge, @NotNull TokenTextGetter getter);

  @FunctionalInterface
  interface TokenTextGetter {
    @NotNull CharSequence get(int i);
  }
}
