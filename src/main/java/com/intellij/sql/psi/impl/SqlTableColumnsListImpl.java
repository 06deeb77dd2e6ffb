/*
 * A column list that serves as its own reference list: a leading table reference is recognised by
 * its reference element type, and every other reference child counts as a column.
 */
package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlReferenceList;
import com.intellij.sql.psi.SqlTableColumnsList;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code [t] (a, b)}: column names, after the table they belong to when one is written. */
public class SqlTableColumnsListImpl extends SqlClauseImpl implements SqlTableColumnsList, SqlReferenceList {
  public SqlTableColumnsListImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  public @Nullable SqlReferenceExpression getTableReference() {
    PsiElement first = getFirstChild();
    // Only the first child can be the table; a column reference in first place fails the type
    // check, and the result is null.
    return first instanceof SqlReferenceExpression ref && ref.getReferenceElementType() == SqlCompositeElementTypes.SQL_TABLE_REFERENCE ? ref : null;
  }

  @Override
  public @NotNull SqlReferenceList getColumnsReferenceList() {
    return this;
  }

  @Override
  public @NotNull List<SqlReferenceExpression> getReferenceList() {
    List<SqlReferenceExpression> result = new ArrayList<>();
    SqlReferenceExpression table = getTableReference();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // The table reference is compared by identity, so only that one child is skipped; for t (a,
      // b) the result is a, b, and without a table it is every reference child.
      if (child instanceof SqlReferenceExpression ref && ref != table) result.add(ref);
    }
    return result;
  }
}
