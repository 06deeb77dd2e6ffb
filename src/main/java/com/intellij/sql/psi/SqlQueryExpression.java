/*
 * Result-set expression made of an optional select clause and an optional table expression.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlQueryExpression extends SqlResultSetExpression {
  @Nullable SqlSelectClause getSelectClause();

  @Nullable SqlTableExpression getTableExpression();
}
