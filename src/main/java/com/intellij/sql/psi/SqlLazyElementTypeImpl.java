package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public final class SqlLazyElementTypeImpl {
  /**
   * Static helpers only; never instantiated.
   */
  private SqlLazyElementTypeImpl() {
  }

  /** The element a lazily parsed node is parsed for: a fragment's context, else the node itself. */
  public static @Nullable PsiElement getContextElement(@Nullable PsiElement psi) {
    // Null in gives null out; a node without context returns itself.
    PsiElement context = psi == null ? null : psi.getContext();
    return context != null ? context : psi;
  }
}
