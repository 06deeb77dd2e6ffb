/*
 * Query clause exposing its source expression, which may be null.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlFromClause extends SqlQueryClause {
  @Nullable SqlExpression getFromExpression();
}
