/*
 * SQL element holding an ordered, non-null list of expressions.
 */
package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SqlExpressionList extends SqlElement {
  @NotNull List<SqlExpression> getExpressionList();
}
