/*
 * Represents a SELECT clause whose select list is made of the clause's direct expression children.
 */
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlSelectClause;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SqlSelectClauseImpl extends SqlClauseImpl implements SqlSelectClause {
  public SqlSelectClauseImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull List<SqlExpression> getExpressions() {
    // Only direct children are collected, in source order, so expressions nested inside them are
    // not listed; an empty select list gives an empty list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class);
  }
}
