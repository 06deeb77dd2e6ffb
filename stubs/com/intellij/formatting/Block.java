// Stand-in for the IDE platform type Block.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A piece of the text to lay out, with how it and its children are to be placed (see Formatter). */
public interface Block {
  @NotNull TextRange getTextRange();

  @NotNull List<Block> getSubBlocks();

  @Nullable Wrap getWrap();

  @Nullable Indent getIndent();

  @Nullable Alignment getAlignment();

  /** The whitespace between two adjacent children; null leaves it as it is. */
  @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2);

  boolean isLeaf();
}
