package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlStatement;

import org.jetbrains.annotations.NotNull;

/** A statement with nothing to add to its node: DROP, INSERT/UPDATE/DELETE (around their instruction), RETURN... */
public class SqlStatementImpl extends SqlCompositeElementImpl implements SqlStatement {
  /**
   * Shared by many statement kinds, which only the element type tells apart.
   */
  public SqlStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
