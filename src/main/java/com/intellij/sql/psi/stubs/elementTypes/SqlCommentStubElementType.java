/*
 * Stub element type for comment clauses, with SqlCommentStub as its stub and SqlCommentClauseImpl
 * as its PSI. It passes only the debug name to the base.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.impl.SqlCommentClauseImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlCommentStub;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlCommentStubElementType extends SqlStubElementType<SqlCommentStub, SqlCommentClauseImpl> {
  public SqlCommentStubElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}
