package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;

import org.jetbrains.annotations.Nullable;

/**
 * A reference that may resolve to several targets.
 */
public interface SqlReference extends PsiPolyVariantReference {
  /** The target without following synonyms and aliases to what they stand for. */
  @Nullable PsiElement resolveImmediate();
}
