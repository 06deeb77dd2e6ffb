/*
 * PSI for an aliased expression that serves as its own database object of the local-alias kind.
 * Its name comes from the identifier child, its column aliases from an optional column alias list,
 * and its type from the wrapped expression. When that type is a table type, computeDasType renames
 * it to the alias and renames its columns to the column aliases.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlTableType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code expression [AS] alias [(column aliases)]}: a local alias of a table or a select item. */
public class SqlAsExpressionImpl extends SqlExpressionImpl implements SqlAsExpression {
  public SqlAsExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable SqlExpression getExpression() {
    return findChildByClass(SqlExpression.class);
  }

  private @Nullable SqlIdentifier getAliasIdentifier() {
    return PsiTreeUtil.getChildOfType(this, SqlIdentifier.class);
  }

  @Override
  public @NotNull String getName() {
    SqlIdentifier identifier = getAliasIdentifier();
    String name = identifier == null ? null : identifier.getName();
    // A missing identifier or a missing name yields the empty string, never null.
    return name == null ? "" : name;
  }

  @Override
  public boolean isQuoted() {
    SqlIdentifier identifier = getAliasIdentifier();
    // False when there is no alias identifier.
    return identifier != null && identifier.isQuotedIdentifier();
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return SqlDbElementType.LOCAL_ALIAS;
  }

  public @NotNull DasObject getDasObject() {
    return this;
  }

  @Override
  public @NotNull List<? extends PsiElement> getColumnAliasList() {
    SqlColumnAliasListImpl list = findChildByClass(SqlColumnAliasListImpl.class);
    // With no alias list the result is an empty list rather than null.
    return list == null ? Collections.emptyList() : list.getColumnAliasList();
  }

  @Override
  public @NotNull PsiElement getNavigationElement() {
    SqlIdentifier identifier = getAliasIdentifier();
    // Navigation goes to the alias name when present, otherwise to the whole expression.
    return identifier != null ? identifier : this;
  }

  /** The aliased expression's type; a row type is renamed to the alias and its columns to the column aliases. */
  @Override
  protected @NotNull DasType computeDasType() {
    SqlExpression expression = getExpression();
    // A missing expression is treated as the empty table type instead of null.
    DasType type = expression == null ? SqlTableTypeBase.EMPTY_TABLE : expression.getDasType();
    // For example, in FROM t AS x(a, b) the row type of t becomes x with columns a and b; a scalar
    // type passes through unchanged.
    return type instanceof SqlTableType table ? table.alias(getName(), this, getColumnAliasList()) : type;
  }
}
