/*
 * Query clause holding one expression, which may be null.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlQualifyClause extends SqlQueryClause {
  @Nullable SqlExpression getExpression();
}
