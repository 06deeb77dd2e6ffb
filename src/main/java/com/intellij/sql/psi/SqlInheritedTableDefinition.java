package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SqlInheritedTableDefinition extends SqlTableDefinition {
  /** The ways this dialect lets a table inherit (e.g. INHERITS, LIKE); keys for getAncestors. */
  Object @NotNull [] getInheritanceMethods();

  /**
   * Takes one of getInheritanceMethods' values and returns the parent references for it.
   */
  @NotNull List<SqlReferenceExpression> getAncestors(Object method);
}
