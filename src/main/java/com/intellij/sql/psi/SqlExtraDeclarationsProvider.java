/*
 * Lets an element offer extra declarations to an SqlScopeProcessor, taking the same arguments as
 * SqlFile.processDeclarations.
 */
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqlExtraDeclarationsProvider {
  boolean processExtraDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state, @Nullable PsiElement lastParent, @NotNull PsiElement place);
}
