package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SqlUseDatabaseStatement extends SqlStatement {
  /**
   * Every name the statement refers to; empty rather than null.
   */
  @NotNull List<SqlReferenceExpression> getUseReferences();

  /** True when the statement adds to the search path rather than replacing it. */
  boolean isInclusive();
}
