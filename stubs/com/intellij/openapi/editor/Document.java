// Stand-in for the IDE platform type Document.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Document {
  @NotNull CharSequence getCharsSequence();

  default @NotNull String getText() {
    return getCharsSequence().toString();
  }

  default int getTextLength() {
    return getCharsSequence().length();
  }

  /** The guarded range overlapping [start, end], if any. */
  @Nullable RangeMarker getRangeGuard(int start, int end);
}
