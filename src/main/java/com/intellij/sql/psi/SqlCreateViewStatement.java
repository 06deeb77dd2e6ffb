package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;

/**
 * A CREATE VIEW statement that is also the table definition of the view.
 */
public interface SqlCreateViewStatement extends SqlCreateStatement, SqlTableDefinition {
  /** The column names given after the view name. */
  SqlDefinition @NotNull [] getColumnAliases();
}
