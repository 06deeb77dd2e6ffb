/*
 * An expression list that exposes its direct expression children in order and computes its type
 * with SqlImplUtil.getTupleType.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.types.DasType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlExpressionList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** {@code (a, b, c)}: arguments of a call or a row of VALUES. */
public class SqlExpressionListImpl extends SqlExpressionImpl implements SqlExpressionList {
  public SqlExpressionListImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull List<SqlExpression> getExpressionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class);
  }

  @Override
  protected @NotNull DasType computeDasType() {
    // Replaces the base single-child rule, so even a one-element list is typed by getTupleType
    // rather than by taking its element's type.
    return SqlImplUtil.getTupleType(this, false);
  }
}
