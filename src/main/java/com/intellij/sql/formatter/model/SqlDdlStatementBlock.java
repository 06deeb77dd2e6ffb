/*
 * Nests one block per child node, skipping whitespace, comments and empty nodes.
 */
package com.intellij.sql.formatter.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class SqlDdlStatementBlock extends SqlBlock {
  @Override
  protected @NotNull List<SqlBlock> buildNestedBlocks() {
    return blocksOf(childNodes());
  }
}
