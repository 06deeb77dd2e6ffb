/*
 * A clause element that can be built from a stub, taking its element type from that stub, or from
 * a parsed AST node; it reports no comment text and hands visitors to visitSqlClause.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubBase;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.stubs.SqlStubbedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlStubbedClauseImpl<T extends StubBase<?>> extends SqlStubbedElement<T> implements SqlClause {
  public SqlStubbedClauseImpl(@NotNull T stub) {
    super(stub, stub.getElementType());
  }

  public SqlStubbedClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public @Nullable String getComment() {
    return null;
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlClause(this);
  }
}
