/*
 * A create statement that also defines a table and lists its declared columns.
 */
package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SqlCreateTableStatement extends SqlCreateStatement, SqlTableDefinition {
  @NotNull List<SqlColumnDefinition> getDeclaredColumns();
}
