/*
 * Expression that may carry a type element, or null.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlScopingExpression extends SqlExpression {
  @Nullable SqlTypeElement getTypeElement();
}
