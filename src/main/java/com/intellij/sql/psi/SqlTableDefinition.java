package com.intellij.sql.psi;

import com.intellij.database.model.DasTable;

import org.jetbrains.annotations.Nullable;

/**
 * A table defined in code that is also a model table.
 */
public interface SqlTableDefinition extends SqlDefinition, DasTable {
  /** The query of {@code CREATE TABLE ... AS query} or of a view, or null. */
  @Nullable SqlExpression getQueryExpression();
}
