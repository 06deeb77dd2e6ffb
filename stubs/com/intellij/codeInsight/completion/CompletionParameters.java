// Stand-in for the IDE platform type CompletionParameters.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * Where completion runs: the leaf at the caret in the completion copy of the file, the original
 * file, the caret offset, and whether the popup came up by itself while typing.
 */
public final class CompletionParameters {
  private final PsiFile myOriginalFile;
  private final int myOffset;
  private final boolean myAutoPopup;

  /**
   * Unlike the platform class, position is dropped.
   */
  public CompletionParameters(@NotNull PsiElement position, @NotNull PsiFile originalFile, int offset, boolean autoPopup) {
    myOriginalFile = originalFile;
    myOffset = offset;
    myAutoPopup = autoPopup;
  }

  public @NotNull PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  public int getOffset() {
    return myOffset;
  }

  public boolean isAutoPopup() {
    return myAutoPopup;
  }
}
