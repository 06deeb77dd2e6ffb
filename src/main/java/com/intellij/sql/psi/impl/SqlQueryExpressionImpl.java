/*
 * Implements the PSI for a query expression. It finds its select clause and table expression among
 * its children, computes its type from the select list, and controls which names a reference
 * inside it can see. Name lookup relies on lastParent, the child the scope walk came from, to
 * decide whether the WITH clause, the select list and the table expression are offered, and in
 * which order.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlOrderByClause;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlTableExpression;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code SELECT ... [table expression] [ORDER BY ...]}: its type is the select list's row type. */
public class SqlQueryExpressionImpl extends SqlExpressionImpl implements SqlQueryExpression {
  public SqlQueryExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable SqlSelectClause getSelectClause() {
    return findChildByClass(SqlSelectClause.class);
  }

  @Override
  public @Nullable SqlTableExpression getTableExpression() {
    return findChildByClass(SqlTableExpression.class);
  }

  @Override
  protected @NotNull DasType computeDasType() {
    SqlSelectClause select = getSelectClause();
    // A query without a select clause is typed from an empty expression list; the parent is passed
    // as context for the row type.
    return SqlImplUtil.getSelectType(select == null ? Collections.emptyList() : select.getExpressions(), getParent());
  }

  /** All but WITH see the CTEs; the select list and ORDER BY see the FROM items; ORDER BY also sees the select-list aliases. */
  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    SqlWithClauseImpl with = findChildByClass(SqlWithClauseImpl.class);
    // A null lastParent means the walk did not come from a child of this query, so nothing here is
    // offered to it.
    if (lastParent == null || lastParent == with) return true;
    // CTEs are offered first, with a null lastParent. A false result from any step ends the walk.
    if (with != null && !with.processDeclarations(processor, state, null, place)) return false;
    SqlTableExpression table = getTableExpression();
    // From inside the table expression, only the CTEs are offered by this method; FROM items are
    // not offered again here.
    if (lastParent == table) return true;
    SqlSelectClause select = getSelectClause();
    // Select-list aliases are offered before FROM items. With SqlResolveProcessor, which stops at
    // the first match, an alias in ORDER BY therefore wins over a same-named column.
    if (lastParent instanceof SqlOrderByClause && select instanceof SqlCompositeElementImpl &&
        !((SqlCompositeElementImpl)select).processDeclarations(processor, state, null, place)) return false;
    // The table expression gets this query as its lastParent. An absent or non-composite table
    // expression offers nothing, and the walk continues.
    return !(table instanceof SqlCompositeElementImpl) || ((SqlCompositeElementImpl)table).processDeclarations(processor, state, this, place);
  }
}
