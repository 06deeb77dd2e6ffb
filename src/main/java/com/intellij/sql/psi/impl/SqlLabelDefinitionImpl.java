package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/** {@code label:} before a block or loop. */
public class SqlLabelDefinitionImpl extends SqlDefinitionImpl {
  /**
   * The kind comes from SqlDefinitionImpl, so a name that is not a reference gets NONE.
   */
  public SqlLabelDefinitionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
