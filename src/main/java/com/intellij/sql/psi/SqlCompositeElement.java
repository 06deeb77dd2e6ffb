/*
 * PSI contract for composite SQL elements: declarations are offered only to SQL scope processors,
 * through the overload that takes a SqlScopeProcessor.
 */
package com.intellij.sql.psi;

import com.intellij.database.model.DasScopeAware;
import com.intellij.database.model.DasScopeProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqlCompositeElement extends SqlElement, DasScopeAware {
  boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                              @Nullable PsiElement lastParent, @NotNull PsiElement place);

  /** SQL elements declare names to SQL processors only; other processors pass them by. */
  @Override
  default boolean processDeclarations(@NotNull DasScopeProcessor processor, @NotNull ResolveState state,
                                      @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // Any other processor gets true back without being called, so the walk continues past this
    // element; an SQL processor gets whatever the SQL overload returns.
    return !(processor instanceof SqlScopeProcessor) ||
           processDeclarations((SqlScopeProcessor)processor, state, lastParent, place);
  }
}
