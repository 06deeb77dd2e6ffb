/*
 * A parenthesized expression element that lists its expression children and takes the type of the
 * single one, so (x) is typed as x.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.*;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlParenthesizedExpressionImpl extends SqlExpressionImpl implements SqlParenthesizedExpression {
  public SqlParenthesizedExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable SqlExpression getExpression() {
    return findChildByClass(SqlExpression.class);
  }

  @Override
  public @NotNull List<SqlExpression> getExpressionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class);
  }

  @Override
  protected @NotNull DasType computeDasType() {
    List<SqlExpression> list = getExpressionList();
    // Only exactly one inner expression passes its type through; (a, b) and empty parentheses are
    // UNKNOWN. Unlike the base rule, no text-range match is needed.
    return list.size() == 1 ? list.get(0).getDasType() : DasTypeSystemBase.UNKNOWN;
  }
}
