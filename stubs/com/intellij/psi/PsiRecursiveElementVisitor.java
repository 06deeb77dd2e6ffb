// Stand-in for the IDE platform type PsiRecursiveElementVisitor.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

/** Visits an element and, through visitElement, all its descendants. */
public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    element.acceptChildren(this);
  }
}
