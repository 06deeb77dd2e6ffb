// Stand-in for the IDE platform type PsiElementVisitor.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiElementVisitor {
  /**
   * Does nothing in this stub; the platform's version checks whether the running task was
   * cancelled.
   */
  public void visitElement(@NotNull PsiElement element) {
  }
}
