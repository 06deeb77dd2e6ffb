/*
 * Stubbed clause that exposes the column it alters, taken from the stub's name reference or else
 * from the first reference child.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.SqlColumnDetailsClause;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.stubs.elementStubs.SqlTargetNamedElementStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code ALTER [COLUMN] c SET ... | DROP ... | TYPE ...}. */
public class SqlColumnDetailsClauseImpl extends SqlStubbedClauseImpl<SqlTargetNamedElementStub<SqlColumnDetailsClause>> implements SqlColumnDetailsClause {
  public SqlColumnDetailsClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlColumnDetailsClauseImpl(@NotNull SqlTargetNamedElementStub<SqlColumnDetailsClause> stub) {
    super(stub);
  }

  @Override
  public @Nullable SqlReferenceExpression getColumnRef() {
    SqlTargetNamedElementStub<SqlColumnDetailsClause> stub = getStub();
    // The stub is queried with a null reference type; without a stub, the result is null when
    // there is no reference child.
    return stub != null ? stub.getNameReference(null) : findChildByClass(SqlReferenceExpression.class);
  }
}
