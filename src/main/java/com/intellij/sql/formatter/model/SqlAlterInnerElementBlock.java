package com.intellij.sql.formatter.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** What follows an instruction's keyword: e.g. COLUMN and the column definition. */
public class SqlAlterInnerElementBlock extends SqlBlock {
  @Override
  protected @NotNull List<SqlBlock> buildNestedBlocks() {
    // Nests one block per node of its own run of siblings, not per child of a node.
    return blocksOf(myNodes);
  }
}
