/*
 * Stub for a SQL comment clause that keeps the comment text so it can be read from the stub; the
 * element type is always SQL_COMMENT_CLAUSE.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.impl.SqlCommentClauseImpl;

import org.jetbrains.annotations.Nullable;

public class SqlCommentStub extends StubBase<SqlCommentClauseImpl> {
  /**
   * May be null when the clause carried no text.
   */
  private final String myComment;

  public SqlCommentStub(StubElement<?> parent, @Nullable String text) {
    super(parent, SqlCompositeElementTypes.SQL_COMMENT_CLAUSE);
    myComment = text;
  }

  public String getComment() {
    return myComment;
  }
}
