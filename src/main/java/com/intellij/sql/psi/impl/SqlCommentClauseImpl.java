/*
 * Supplies the text of a comment clause, reading it from the stub when one is loaded and otherwise
 * from the parse tree.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlStringLiteralExpression;
import com.intellij.sql.psi.stubs.elementStubs.SqlCommentStub;

import org.jetbrains.annotations.Nullable;

public class SqlCommentClauseImpl extends SqlStubbedClauseImpl<SqlCommentStub> {
  public SqlCommentClauseImpl(SqlCommentStub stub) {
    super(stub);
  }

  public SqlCommentClauseImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable String getComment() {
    SqlCommentStub stub = getGreenStub();
    if (stub != null) {
      return stub.getComment();
    }
    // Scans the children from last to first. The nearest trailing string literal gives the
    // comment, but meeting a NULL keyword or any other expression first ends the search with null.
    // For example, COMMENT 'x' yields x and COMMENT NULL yields null.
    for (PsiElement element = getLastChild(); element != null; element = element.getPrevSibling()) {
       if (element instanceof SqlStringLiteralExpression) return ((SqlStringLiteralExpression)element).getValue();
       if (PsiUtilCore.getElementType(element) == SqlCommonKeywords.SQL_NULL) break;
       if (element instanceof SqlExpression) break;
    }
    return null;
  }
}
