package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlDefinitionHolder;

import org.jetbrains.annotations.NotNull;

/** {@code DECLARE v type [:= e]}: offers its variable to the statements after it. */
public class SqlDeclareStatementImpl extends SqlStatementImpl implements SqlDefinitionHolder {
  /**
   * Adds no behaviour; implementing SqlDefinitionHolder is its only difference from a plain
   * statement.
   */
  public SqlDeclareStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
