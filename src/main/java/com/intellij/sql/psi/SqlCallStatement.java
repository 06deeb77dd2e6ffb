/*
 * PSI contract for call statements: a nullable callee reference and the argument expressions.
 */
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqlCallStatement extends SqlStatement {
  @Nullable PsiElement getCallableReference();

  @NotNull List<SqlExpression> getArguments();
}
