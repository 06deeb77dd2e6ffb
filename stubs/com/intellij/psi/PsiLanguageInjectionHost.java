// Stand-in for the IDE platform type PsiLanguageInjectionHost.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

/** An element whose text may hold a fragment of another language. */
public interface PsiLanguageInjectionHost extends PsiElement {
  boolean isValidHost();

  PsiLanguageInjectionHost updateText(@NotNull String text);
}
