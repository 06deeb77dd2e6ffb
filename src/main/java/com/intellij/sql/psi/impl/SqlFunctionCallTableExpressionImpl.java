package com.intellij.sql.psi.impl;

import com.intellij.database.types.DasType;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlFunctionCallExpression;

import org.jetbrains.annotations.NotNull;

/** A table function in FROM: {@code FROM f(args)}; its rows are what the call returns. */
public class SqlFunctionCallTableExpressionImpl extends SqlExpressionImpl {
  public SqlFunctionCallTableExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected @NotNull DasType computeDasType() {
    SqlFunctionCallExpression call = findChildByClass(SqlFunctionCallExpression.class);
    // With no call child the empty table is used. The result is made a table type so that FROM can
    // add its columns.
    return SqlTableTypeBase.ensureTableType(call == null ? SqlTableTypeBase.EMPTY_TABLE : call.getDasType(), this, this);
  }
}
