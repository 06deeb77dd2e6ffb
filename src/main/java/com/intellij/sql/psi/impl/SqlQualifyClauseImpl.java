/*
 * PSI node for a QUALIFY clause. Its only content accessor returns the clause's expression child,
 * or null when that child is absent.
 */
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlQualifyClause;
import com.intellij.sql.psi.SqlVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlQualifyClauseImpl extends SqlCompositeElementImpl implements SqlQualifyClause {
  public SqlQualifyClauseImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    // The visitor gets the generic clause callback; there is no callback specific to QUALIFY.
    visitor.visitSqlClause(this);
  }

  @Override
  public @Nullable SqlExpression getExpression() {
    return findChildByClass(SqlExpression.class);
  }
}
