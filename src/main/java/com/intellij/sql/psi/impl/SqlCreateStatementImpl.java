package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.SqlCreateStatement;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlDefinitionStub;

import org.jetbrains.annotations.NotNull;

/** A CREATE statement that defines just a named object: CREATE SCHEMA, CREATE SEQUENCE. */
public class SqlCreateStatementImpl extends SqlStubbedDefinitionImpl<SqlDefinitionStub<?>> implements SqlCreateStatement {
  public SqlCreateStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlCreateStatementImpl(@NotNull SqlDefinitionStub<?> stub) {
    super(stub);
  }
}
