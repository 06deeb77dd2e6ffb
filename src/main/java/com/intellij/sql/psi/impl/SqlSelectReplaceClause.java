package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/** {@code SELECT * REPLACE (... AS alias)}: its aliases name columns of the result. */
public class SqlSelectReplaceClause extends SqlClauseImpl {
  /**
   * Adds nothing to its node; its own class is what sets it apart.
   */
  public SqlSelectReplaceClause(@NotNull IElementType elementType) {
    super(elementType);
  }
}
