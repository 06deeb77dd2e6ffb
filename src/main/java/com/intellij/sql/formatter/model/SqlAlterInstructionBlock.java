package com.intellij.sql.formatter.model;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** An instruction: its leading keyword (ADD, DROP, ALTER...), then one inner element for the rest. */
public class SqlAlterInstructionBlock extends SqlBlock {
  @Override
  protected @NotNull List<SqlBlock> buildNestedBlocks() {
    List<ASTNode> nodes = childNodes();
    // An instruction of fewer than two child nodes stays flat, because there is no inner element
    // to build.
    if (nodes.size() < 2) return blocksOf(nodes);
    return List.of(blocksOf(nodes.subList(0, 1)).get(0),
                   new SqlAlterInnerElementBlock().init(nodes.subList(1, nodes.size()), context));
  }
}
