// Stand-in for the IDE platform type PsiNamedElement.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiNamedElement extends PsiElement {
  @Nullable String getName();
}
