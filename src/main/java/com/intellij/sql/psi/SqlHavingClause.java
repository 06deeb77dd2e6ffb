package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlHavingClause extends SqlQueryClause {
  @Nullable SqlExpression getExpression();
}
