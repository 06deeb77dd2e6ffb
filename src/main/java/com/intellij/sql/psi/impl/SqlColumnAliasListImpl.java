/*
 * Clause that holds column alias definitions, lists them and gives the type of each alias.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlTypedDefinition;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** {@code (a, b [type], ...)} after an alias. */
public class SqlColumnAliasListImpl extends SqlClauseImpl {
  public SqlColumnAliasListImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  public @NotNull List<SqlDefinition> getColumnAliasList() {
    // Direct definition children only, in source order.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlDefinition.class);
  }

  public @NotNull DasType getAliasedDasType(@NotNull SqlDefinition alias) {
    // An alias that is not a typed definition gets the unknown type instead of null.
    return alias instanceof SqlTypedDefinition ? ((SqlTypedDefinition)alias).getDasType() : DasTypeSystemBase.UNKNOWN;
  }
}
