/*
 * Expression holding optional FROM and GROUP BY clauses.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlTableExpression extends SqlExpression {
  @Nullable SqlFromClause getFromClause();

  @Nullable SqlGroupByClause getGroupByClause();
}
