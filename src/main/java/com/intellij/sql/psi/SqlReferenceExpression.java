/*
 * A named, possibly qualified expression that carries an SqlReference and can resolve to PSI
 * elements, resolve results or a DasSymbol. Its object kind comes from its node type, so
 * references sharing one SqlReferenceElementType share a kind.
 */
package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqlReferenceExpression extends SqlExpression, SqlNameElement {
  @NotNull SqlReferenceElementType getReferenceElementType();

  @NotNull SqlReference getReference();

  @Nullable SqlIdentifier getIdentifier();

  @Nullable SqlExpression getQualifierExpression();

  boolean isQuoted();

  /** The kind of objects the reference names. */
  default @NotNull ObjectKind getKind() {
    return getReferenceElementType().getTargetKind();
  }

  ResolveResult @NotNull [] multiResolve(boolean incompleteCode);

  @Nullable PsiElement resolve();

  @Nullable ResolveResult resolveSingle();

  /**
   * Resolves to a DasSymbol rather than a PSI element, or null.
   */
  @Nullable DasSymbol resolveSymbol();
}
