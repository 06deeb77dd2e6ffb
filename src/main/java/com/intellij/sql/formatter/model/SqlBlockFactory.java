/*
 * Picks the block class for a node by its element type and binds the block to that single node and
 * the shared formatting context. ALTER TABLE statements, alter instructions, column definitions
 * and details clauses, nullability and default constraints, and commas get their own classes; any
 * other node gets a plain SqlBlock, which builds no nested blocks.
 */
package com.intellij.sql.formatter.model;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCommonTokens;
import org.jetbrains.annotations.NotNull;

import java.util.List;

import static com.intellij.sql.psi.SqlCompositeElementTypes.*;

/** Makes the block for a node: the ALTER TABLE layout's blocks, or a plain block that keeps its text. */
public final class SqlBlockFactory {
  private SqlBlockFactory() {
  }

  /**
   * Called by SqlBlock.blocksOf, which sets the block's role afterwards.
   */
  public static @NotNull SqlBlock createBlock(@NotNull ASTNode node, @NotNull SqlFormattingContext context) {
    IElementType type = node.getElementType();
    SqlBlock block;
    if (type == SQL_ALTER_TABLE_STATEMENT) block = new SqlAlterTableBlock();
    else if (type == SQL_ALTER_INSTRUCTION) block = new SqlAlterInstructionBlock();
    else if (type == SQL_COLUMN_DEFINITION || type == SQL_COLUMN_DETAILS_CLAUSE) block = new SqlColumnBlock();
    else if (type == SQL_NOT_NULL_CONSTRAINT_DEFINITION || type == SQL_NULLABLE_CONSTRAINT_DEFINITION) {
      block = new SqlColumnNullabilityBlock();
    }
    else if (type == SQL_DEFAULT_CONSTRAINT_DEFINITION) block = new SqlColumnDefaultBlock();
    else if (type == SqlCommonTokens.SQL_COMMA) block = new SqlComma();
    else block = new SqlBlock();
    return block.init(List.of(node), context);
  }
}
