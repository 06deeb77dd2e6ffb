package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnAliasStub;

import org.jetbrains.annotations.NotNull;

/** A name in a column alias list: {@code t(a, b)}, {@code VIEW v(a, b)}, {@code WITH q(a, b)}. */
public class SqlColumnAliasDefinitionImpl extends SqlStubbedTypedDefinitionImpl<SqlColumnAliasStub> implements SqlColumnAliasDefinition {
  /**
   * Built from an AST node when the file is parsed, or from a stub when it is not.
   */
  public SqlColumnAliasDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlColumnAliasDefinitionImpl(@NotNull SqlColumnAliasStub stub) {
    super(stub);
  }
}
