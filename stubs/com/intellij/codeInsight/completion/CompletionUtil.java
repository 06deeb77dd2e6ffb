// Stand-in for the IDE platform type CompletionUtil.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompletionUtil {
  private CompletionUtil() {
  }

  /**
   * For an element of the completion copy of a file, the element of the same class and range in the
   * original file (the copy differs only after the caret); the element itself when not in a copy.
   */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @Nullable T getOriginalElement(@NotNull T element) {
    PsiFile file = element.getContainingFile();
    PsiFile original = file == null ? null : file.getOriginalFile();
    if (original == null || original == file) return element;
    TextRange range = element.getTextRange();
    for (PsiElement e = original.findElementAt(range.getStartOffset()); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e.getTextRange().getStartOffset() != range.getStartOffset()) break;
      if (e.getClass() == element.getClass() && e.getTextRange().equals(range)) return (T)e;
    }
    return null;
  }
}
