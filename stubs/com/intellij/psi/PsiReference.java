// Stand-in for the IDE platform type PsiReference.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  @NotNull PsiElement getElement();

  /** The range of the reference text, relative to the element's start. */
  @NotNull TextRange getRangeInElement();

  @Nullable PsiElement resolve();

  @NotNull String getCanonicalText();

  default boolean isReferenceTo(@NotNull PsiElement element) {
    PsiElement target = resolve();
    return target != null && (target == element || target.isEquivalentTo(element));
  }
}
