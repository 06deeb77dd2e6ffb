/*
 * Represents a SELECT statement that wraps a query expression child.
 */
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlSelectStatement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlSelectStatementImpl extends SqlCompositeElementImpl implements SqlSelectStatement {
  public SqlSelectStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable SqlQueryExpression getQueryExpression() {
    // Returns the first child query expression, or null when the statement has none.
    return findChildByClass(SqlQueryExpression.class);
  }
}
