package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A definition whose visibility is bounded by getDefinitionScope.
 */
public interface SqlLocalDefinition extends SqlDefinition {
  /** The element within which the definition is visible. */
  @Nullable PsiElement getDefinitionScope();
}
