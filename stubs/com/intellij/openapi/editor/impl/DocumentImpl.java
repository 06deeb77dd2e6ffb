// Stand-in for the IDE platform type DocumentImpl.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An editable text with no guarded blocks. */
public class DocumentImpl implements Document {
  private final StringBuilder myText;

  public DocumentImpl(@NotNull CharSequence text) {
    myText = new StringBuilder(text);
  }

  @Override
  public @Nullable RangeMarker getRangeGuard(int start, int end) {
    return null;
  }

  @Override
  public @NotNull CharSequence getCharsSequence() {
    return myText;
  }

  @Override
  public void insertString(int offset, @NotNull CharSequence s) {
    // No write-action check or listener events here, unlike the platform's DocumentImpl.
    myText.insert(offset, s);
  }

  @Override
  public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
    myText.replace(startOffset, endOffset, s.toString());
  }
}
