package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.Nullable;

public interface SqlResolveResult extends ResolveResult {
  @Nullable PsiElement getQualifier();

  /**
   * The immediate variants give the first step, before aliases and synonyms are followed.
   */
  @Nullable PsiElement getImmediateQualifier();

  @Nullable PsiElement getImmediateTarget();

  /** True for a result the user cannot see, e.g. a column hidden by an alias list. */
  boolean isHidden();
}
