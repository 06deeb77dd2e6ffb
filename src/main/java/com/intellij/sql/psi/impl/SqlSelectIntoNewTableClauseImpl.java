package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/** {@code SELECT ... INTO new_table FROM ...}: the statement creates the table. */
public class SqlSelectIntoNewTableClauseImpl extends SqlDefinitionImpl {
  /**
   * A definition rather than a plain clause, because the table named after INTO is created by the
   * statement.
   */
  public SqlSelectIntoNewTableClauseImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
