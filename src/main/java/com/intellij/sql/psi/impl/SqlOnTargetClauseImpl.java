package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/** {@code ON table} of CREATE TRIGGER: its name is resolved outside the trigger's own declarations. */
public class SqlOnTargetClauseImpl extends SqlClauseImpl {
  /**
   * This adds nothing to SqlClauseImpl; the class itself marks the clause.
   */
  public SqlOnTargetClauseImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
