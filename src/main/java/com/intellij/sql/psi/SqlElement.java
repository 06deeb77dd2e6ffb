package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface SqlElement extends PsiElement {
  /** The name shown for the element, or null. */
  @Nullable String getName();

  /**
   * Visitor entry point; takes the SQL visitor, not the generic PSI one.
   */
  void accept(SqlVisitor visitor);
}
