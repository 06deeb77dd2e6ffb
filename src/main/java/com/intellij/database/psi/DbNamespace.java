/*
 * PSI interface for a namespace, with a default way to feed elements to SQL resolve as
 * declarations.
 */
package com.intellij.database.psi;

import com.intellij.database.model.DasNamespace;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DbNamespace extends DbElement, DasNamespace {
  /** Hands each element it is given to the scope processor as a declaration. */
  default @NotNull Processor<? super DbElement> createDeclarationProcessor(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                                                         @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // The scope processor's boolean answer becomes the Processor result, so its false stops a
    // caller following Processor's contract; lastParent and place are not used here.
    return e -> processor.execute(e, state);
  }
}
