// Stand-in for the IDE platform type PsiComment.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
