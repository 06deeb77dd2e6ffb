package com.intellij.sql.psi.impl;

import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlJoinExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlTableType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code FROM a [, b] [JOIN c ON ...]}: offers each item (its alias, its table, its columns). */
public class SqlFromClauseImpl extends SqlClauseImpl implements SqlFromClause {
  public SqlFromClauseImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable SqlExpression getFromExpression() {
    return findChildByClass(SqlExpression.class);
  }

  /** The FROM items with joins taken apart, in order. */
  public @NotNull List<SqlExpression> getItems() {
    List<SqlExpression> result = new ArrayList<>();
    // Joins are flattened recursively, so a JOIN b JOIN c yields a, b, c in text order.
    for (SqlExpression e : PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class)) addItems(e, result);
    return result;
  }

  private static void addItems(SqlExpression e, List<SqlExpression> result) {
    if (!(e instanceof SqlJoinExpression)) {
      result.add(e);
      return;
    }
    for (SqlExpression operand : PsiTreeUtil.getChildrenOfTypeAsList(e, SqlExpression.class)) addItems(operand, result);
  }

  public @NotNull DasType getFromType() {
    // Starting from the empty table, a FROM with no table-typed item gives an empty table type.
    SqlTableType result = SqlTableTypeBase.EMPTY_TABLE;
    for (SqlExpression item : getItems()) {
      // Items whose type is not a table type add no columns.
      if (item.getDasType() instanceof SqlTableType type) result = result.add(type);
    }
    return result;
  }

  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // from inside FROM, an item does not see itself, and a table name does not look into the items' columns
    boolean inside = lastParent != null;
    // From inside FROM, item columns are offered only when the processor is looking for columns.
    boolean types = !inside || SqlImplUtil.isProcessingOneOf(processor, SqlDbElementType.COLUMN);
    for (SqlExpression item : getItems()) {
      // The item holding the place is skipped, so an item cannot resolve to itself.
      if (inside && PsiTreeUtil.isContextAncestor(item, place, false)) continue;
      if (item instanceof DasSymbol && !processor.execute((DasSymbol)item, state)) return false;
      // Columns are walked whenever the place is a reference; for other places, only for
      // table-typed items.
      if (types && (place instanceof SqlReferenceExpression || item.getDasType() instanceof SqlTableType) &&
          !SqlImplUtil.processFromReferences(processor, state, item, place, lastParent)) return false;
    }
    return true;
  }
}
