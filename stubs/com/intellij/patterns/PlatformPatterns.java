// Stand-in for the IDE platform type PlatformPatterns.
package com.intellij.patterns;

import org.jetbrains.annotations.NotNull;

public final class PlatformPatterns {
  private PlatformPatterns() {
  }

  public static @NotNull PsiElementPattern psiElement() {
    return new PsiElementPattern(o -> true);
  }

  public static @NotNull ElementTypePattern elementType() {
    return new ElementTypePattern();
  }
}
