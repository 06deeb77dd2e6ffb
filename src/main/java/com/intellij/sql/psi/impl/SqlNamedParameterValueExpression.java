package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An argument passed by name: {@code f(p => value)}. */
public class SqlNamedParameterValueExpression extends SqlExpressionImpl {
  public SqlNamedParameterValueExpression(@NotNull IElementType elementType) {
    super(elementType);
  }

  /** The parameter name. */
  public @Nullable SqlExpression getLOperand() {
    // The first expression child; null when there is none.
    return findChildByClass(SqlExpression.class);
  }
}
