/*
 * Treats a COMMENT statement as an alter statement and finds the kind of object it targets from
 * the first element after ON, skipping whitespace and comments.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;

import org.jetbrains.annotations.Nullable;

public class SqlCommentStatementImpl extends SqlAlterStatementImpl {
  public SqlCommentStatementImpl(ASTNode node) {
    super(node);
  }

  public SqlCommentStatementImpl(SqlNamedElementStub<?> stub) {
    super(stub, stub.getElementType());
  }

  public @Nullable IElementType getCommentKind() {
    PsiElement on = findChildByType(SqlCommonKeywords.SQL_ON);
    // Gives null when there is no ON keyword or when nothing follows it.
    if (on == null) return null;
    PsiElement kind = PsiTreeUtil.skipWhitespacesAndCommentsForward(on);
    // For COMMENT ON TABLE t this is the element type of the TABLE token.
    return kind == null ? null : kind.getNode().getElementType();
  }
}
