/*
 * Base expression element whose type is computed by an overridable hook and cached through
 * SqlImplUtil.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlExpression;

import org.jetbrains.annotations.NotNull;

/** An expression; its type is computed once per modification by {@link #computeDasType()}. */
public class SqlExpressionImpl extends SqlCompositeElementImpl implements SqlExpression {
  public SqlExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull DasType getDasType() {
    return SqlImplUtil.getCacheableDasType(this, this::computeDasType);
  }

  protected @NotNull DasType computeDasType() {
    SqlExpression inner = findChildByClass(SqlExpression.class);
    // A wrapper that spans exactly the same text as its first expression child takes that child's
    // type. Any other shape is UNKNOWN unless a subclass overrides this.
    return inner != null && inner.getTextRange().equals(getTextRange()) ? inner.getDasType() : DasTypeSystemBase.UNKNOWN;
  }
}
