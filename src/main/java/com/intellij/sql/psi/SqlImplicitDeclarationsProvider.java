/*
 * Feeds implicit-context declarations to a scope processor; stopProcessingIfFoundInImplicitContext
 * says whether a hit ends the search.
 */
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

public interface SqlImplicitDeclarationsProvider {
  boolean stopProcessingIfFoundInImplicitContext();

  boolean processImplicitContextDeclarations(SqlScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place);
}
