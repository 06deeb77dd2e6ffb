// Stand-in for the IDE platform type Document.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Document {
  /** The guarded range overlapping [start, end], if any. */
  @Nullable RangeMarker getRangeGuard(int start, int end);

  @NotNull CharSequence getCharsSequence();

  void insertString(int offset, @NotNull CharSequence s);

  void replaceString(int startOffset, int endOffset, @NotNull CharSequence s);
}
