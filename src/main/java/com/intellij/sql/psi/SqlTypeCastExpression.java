/*
 * Expression wrapping one inner expression, which may be null.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlTypeCastExpression extends SqlExpression {
  @Nullable SqlExpression getExpression();
}
