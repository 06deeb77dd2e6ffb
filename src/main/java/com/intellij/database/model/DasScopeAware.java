/*
 * Objects that pass their declarations to a `DasScopeProcessor` while resolving at a PSI place,
 * with the resolve state and the last parent visited.
 */
package com.intellij.database.model;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasScopeAware {
  boolean processDeclarations(@NotNull DasScopeProcessor processor, @NotNull ResolveState state,
                              @Nullable PsiElement lastParent, @NotNull PsiElement place);
}
