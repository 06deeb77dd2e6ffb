package com.intellij.sql.formatter.model;

import com.intellij.openapi.util.Condition;

/** What a block is to its parent; as a condition it picks the blocks with this role. */
public enum BlockRole implements Condition<SqlBlock> {
  NONE,
  ELEMENT,
  TYPE,
  BODY;

  @Override
  public boolean value(SqlBlock block) {
    // Matches by identity, so the role must already be set when filtering.
    return block.role == this;
  }
}
