package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCodeBlockElement;

import org.jetbrains.annotations.NotNull;

/** {@code BEGIN statements END}: what its DECLAREs define is visible inside it. */
public class SqlBlockStatementImpl extends SqlStatementImpl implements SqlCodeBlockElement {
  /**
   * A plain statement marked as SqlCodeBlockElement; it adds no code of its own.
   */
  public SqlBlockStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
