package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/** {@code source PIVOT (...)} / {@code UNPIVOT (...)}: aliases in its clauses name result columns. */
public class SqlPivotedQueryExpressionImpl extends SqlExpressionImpl {
  /**
   * This adds nothing to SqlExpressionImpl; the class itself marks the pivot node.
   */
  public SqlPivotedQueryExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
