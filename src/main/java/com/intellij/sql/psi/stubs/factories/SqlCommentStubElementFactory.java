/*
 * Builds stubs for comment clauses that keep only the comment value, and makes them only for
 * clauses that are direct children of a comment statement.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.impl.SqlCommentClauseImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlCommentStub;

import org.jetbrains.annotations.NotNull;

public class SqlCommentStubElementFactory extends SqlStubElementFactory<SqlCommentStub, SqlCommentClauseImpl> {
  @Override
  public @NotNull SqlCommentStub createStub(@NotNull SqlCommentClauseImpl psi, StubElement parentStub) {
    return new SqlCommentStub(parentStub, psi.getComment());
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // The base rule runs first; a clause it rejects, or one under any other parent, gets no stub.
    if (!super.shouldCreateStub(node)) {
      return false;
    }
    return PsiUtilCore.getElementType(node.getTreeParent()) == SqlCompositeElementTypes.SQL_COMMENT_STATEMENT;
  }
}
