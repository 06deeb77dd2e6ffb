/*
 * A positional reference that parses its text as a number and maps it to a column of the nearest
 * enclosing query's table type. It resolves to that column's immediate source element and takes
 * that element's type when it is an expression.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlTableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A column position in ORDER BY / GROUP BY ({@code order by 2}): the 1-based column of the query's select list. */
public class SqlPositionalReference extends SqlExpressionImpl {
  public SqlPositionalReference(@NotNull IElementType elementType) {
    super(elementType);
  }

  public int getPosition() {
    try {
      return Integer.parseInt(getText().trim());
    }
    catch (NumberFormatException e) {
      // Text that is not an integer gives -1, which resolve rejects as out of range.
      return -1;
    }
  }

  /** The select-list item at the position. */
  public @Nullable PsiElement resolve() {
    SqlQueryExpression query = PsiTreeUtil.getParentOfType(this, SqlQueryExpression.class);
    // Converts the 1-based position to an index: order by 2 gives index 1, while 0 or -1 give a
    // negative index that is rejected.
    int i = getPosition() - 1;
    // Null is returned when there is no enclosing query, when the query's type is not a table
    // type, or when the index is past the last column, e.g. order by 4 on three columns.
    if (query == null || !(query.getDasType() instanceof SqlTableType type) || i < 0 || i >= type.getColumnCount()) return null;
    return type.getImmediateSourceColumnElement(i);
  }

  @Override
  protected @NotNull DasType computeDasType() {
    PsiElement target = resolve();
    // When there is no target, or the target is not an expression, the base rule applies instead.
    return target instanceof SqlExpression ? ((SqlExpression)target).getDasType() : super.computeDasType();
  }
}
