package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.BuiltinFunction;

import org.jetbrains.annotations.Nullable;

public interface SqlFunctionCallExpression extends SqlExpression {
  /**
   * Null when the call has no callee element.
   */
  @Nullable PsiElement getCallableExpression();

  /**
   * Null when the call has no parameter list.
   */
  @Nullable SqlExpressionList getParameterList();

  /** The built-in function this call names, or null. */
  @Nullable BuiltinFunction getFunctionDefinition();
}
