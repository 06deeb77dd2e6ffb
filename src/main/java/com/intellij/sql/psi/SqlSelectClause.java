/*
 * Query clause holding a non-null list of selected expressions.
 */
package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SqlSelectClause extends SqlQueryClause {
  @NotNull List<SqlExpression> getExpressions();
}
