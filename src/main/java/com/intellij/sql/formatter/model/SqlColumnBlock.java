package com.intellij.sql.formatter.model;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

import java.util.List;

import static com.intellij.sql.psi.SqlCompositeElementTypes.*;

/**
 * A column definition (name, TYPE, constraints) or a column details clause of ALTER COLUMN: its name, then
 * the rest as one BODY.
 */
public class SqlColumnBlock extends SqlBlock {
  @Override
  protected @NotNull List<SqlBlock> buildNestedBlocks() {
    List<ASTNode> nodes = childNodes();
    // Only a details clause of two or more nodes is split into name and BODY. A column definition
    // gets one block per child, and its type is marked TYPE.
    if (myNodes.get(0).getElementType() != SQL_COLUMN_DETAILS_CLAUSE || nodes.size() < 2) return blocksOf(nodes);
    SqlBlock body = new SqlBlock().init(nodes.subList(1, nodes.size()), context);
    // Set directly, not through blocksOf, so countRole is not called for the body.
    body.role = BlockRole.BODY;
    return List.of(blocksOf(nodes.subList(0, 1)).get(0), body);
  }

  @Override
  public @NotNull BlockRole determineRole(@NotNull ASTNode node) {
    return node.getElementType() == SQL_TYPE_ELEMENT || node.getElementType() == SQL_TYPE_ELEMENT_EXT
           ? BlockRole.TYPE : super.determineRole(node);
  }
}
