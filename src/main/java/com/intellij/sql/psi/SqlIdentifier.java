package com.intellij.sql.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A name element whose name may also carry a prefix such as @ or :.
 */
public interface SqlIdentifier extends SqlNameElement, SqlPrefixedElement {
  /** The range of the name inside the identifier, quotes and prefix left out. */
  @NotNull TextRange getNameRange();

  PsiElement setName(@NotNull String name);
}
