package com.intellij.sql.psi.impl;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlTableType;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A CTE, {@code name [(columns)] AS (query)}: a table for the query after WITH (and for the later CTEs). */
public class SqlNamedQueryDefinitionImpl extends SqlDefinitionImpl {
  public SqlNamedQueryDefinitionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    // A CTE has the table kind, so references that expect a table can match it.
    return SqlDbElementType.TABLE;
  }

  public @Nullable SqlExpression getQuery() {
    return findChildByClass(SqlExpression.class);
  }

  /** The query's row, named after the CTE and its columns renamed by the column aliases. */
  public @NotNull DasType getRowType() {
    // The row type is computed inside the cacheable-type helper rather than rebuilt by the caller
    // on each use.
    return SqlImplUtil.getCacheableDasType(this, () -> {
      SqlExpression query = getQuery();
      SqlColumnAliasListImpl aliases = findChildByClass(SqlColumnAliasListImpl.class);
      // A missing query, or one whose type is not a table, falls back to the empty table, so the
      // result is never null.
      SqlTableType type = query != null && query.getDasType() instanceof SqlTableType t ? t : SqlTableTypeBase.EMPTY_TABLE;
      // Without a column alias list, the query's own column names are kept.
      return type.alias(getName(), this, aliases == null ? Collections.emptyList() : aliases.getColumnAliasList());
    });
  }

  /** The column aliases are not names inside the query. */
  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // Returning true declares nothing here and lets the scope walk continue outward.
    return true;
  }
}
