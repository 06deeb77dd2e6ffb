/*
 * Target that may expose the element giving it context, or null.
 */
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface SqlImplicitTarget {
  @Nullable PsiElement getContextElement();
}
