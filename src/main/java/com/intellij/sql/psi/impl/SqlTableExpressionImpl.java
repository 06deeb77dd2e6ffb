/*
 * A table expression whose type is the row type of its FROM clause, and which offers the FROM
 * items to name resolution coming from its other clauses. A lookup that comes from inside the FROM
 * clause itself, or that does not come from a child, gets nothing here and the scope walk
 * continues.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlGroupByClause;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlTableExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code FROM ... [WHERE] [GROUP BY] [HAVING] [QUALIFY]}: every clause but FROM itself sees the FROM items. */
public class SqlTableExpressionImpl extends SqlExpressionImpl implements SqlTableExpression {
  public SqlTableExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable SqlFromClause getFromClause() {
    return findChildByClass(SqlFromClause.class);
  }

  @Override
  public @Nullable SqlGroupByClause getGroupByClause() {
    return findChildByClass(SqlGroupByClause.class);
  }

  @Override
  protected @NotNull DasType computeDasType() {
    SqlFromClause from = getFromClause();
    // No FROM clause, or one not of the impl class, gives the unknown type.
    return from instanceof SqlFromClauseImpl ? ((SqlFromClauseImpl)from).getFromType() : DasTypeSystemBase.UNKNOWN;
  }

  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    SqlFromClause from = getFromClause();
    // Returning true lets the scope walk go on to outer scopes.
    if (lastParent == null || lastParent == from || !(from instanceof SqlFromClauseImpl)) return true;
    // lastParent is passed as null because the place lies outside the FROM clause.
    return ((SqlFromClauseImpl)from).processDeclarations(processor, state, null, place);
  }
}
