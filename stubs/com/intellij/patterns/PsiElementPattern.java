// Stand-in for the IDE platform type PsiElementPattern.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Accepts PSI elements meeting every condition added. */
public final class PsiElementPattern implements ElementPattern<PsiElement> {
  private final ElementPattern<?> myCondition;

  PsiElementPattern(@NotNull ElementPattern<?> condition) {
    myCondition = condition;
  }

  @Override
  public boolean accepts(@Nullable Object o) {
    return o instanceof PsiElement && myCondition.accepts(o);
  }

  public @NotNull PsiElementPattern withElementType(@NotNull ElementPattern<?> typePattern) {
    return new PsiElementPattern(o -> accepts(o) && typePattern.accepts(PsiUtilCore.getElementType((PsiElement)o)));
  }
}
