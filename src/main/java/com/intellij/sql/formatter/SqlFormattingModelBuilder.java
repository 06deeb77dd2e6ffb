package com.intellij.sql.formatter;

import com.intellij.formatting.Formatter;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;
import com.intellij.sql.formatter.model.SqlBlockFactory;
import com.intellij.sql.formatter.model.SqlFormattingContext;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** Lays out the file's ALTER TABLE statements; the rest of the text stays as it is. */
public final class SqlFormattingModelBuilder {
  /**
   * Columns per indent level, passed to every Formatter.format call.
   */
  private static final int INDENT_SIZE = 4;

  public static @NotNull String format(@NotNull PsiFile file, @NotNull SqlCodeStyleSettings settings) {
    List<ASTNode> statements = new ArrayList<>();
    collectAlterTables(file.getNode(), statements);
    SqlFormattingContext context = new SqlFormattingContext(settings);
    String text = file.getText();
    // from the last statement back, so the ranges of the ones before stay valid in the new text
    for (int i = statements.size() - 1; i >= 0; i--) {
      // Each round formats the text that the previous round returned, not the file's original
      // text.
      text = Formatter.format(SqlBlockFactory.createBlock(statements.get(i), context), text, INDENT_SIZE);
    }
    return text;
  }

  private static void collectAlterTables(@NotNull ASTNode node, @NotNull List<ASTNode> result) {
    // A matched statement is taken whole and its children are not searched, so an ALTER TABLE
    // nested inside another one is not formatted on its own.
    if (node.getElementType() == SqlCompositeElementTypes.SQL_ALTER_TABLE_STATEMENT) {
      result.add(node);
      return;
    }
    for (ASTNode c = node.getFirstChildNode(); c != null; c = c.getTreeNext()) collectAlterTables(c, result);
  }
}
