package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;

/** A keyword; made by SqlTokenRegistry.getKeyword, one per keyword. */
public class SqlKeywordTokenType extends SqlElementType {
  public SqlKeywordTokenType(@NotNull String debugName) {
    super(debugName);
  }

  /** The keyword as written, upper case. */
  public @NotNull String getText() {
    // Expects the debug name to start with SQL_: SQL_SELECT yields SELECT.
    return toString().substring("SQL_".length());
  }
}
