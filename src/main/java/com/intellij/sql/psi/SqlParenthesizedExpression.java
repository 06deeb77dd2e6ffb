/*
 * Expression in parentheses, exposing one nullable inner expression and the full list of inner
 * expressions.
 */
package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqlParenthesizedExpression extends SqlExpression {
  @Nullable SqlExpression getExpression();

  @NotNull List<SqlExpression> getExpressionList();
}
