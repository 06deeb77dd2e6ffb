package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasArgument;
import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.SqlParameterDefinition;
import com.intellij.sql.psi.SqlVariableDefinition;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlTypedDefinitionStub;

import org.jetbrains.annotations.NotNull;

/** A declared variable: {@code DECLARE v type}. */
public class SqlVariableDefinitionImpl extends SqlStubbedTypedDefinitionImpl<SqlTypedDefinitionStub<?>> implements SqlVariableDefinition {
  /**
   * One constructor builds from the parsed tree, the other from a stub without it.
   */
  public SqlVariableDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlVariableDefinitionImpl(@NotNull SqlTypedDefinitionStub<?> stub) {
    super(stub);
  }

  /** A routine parameter : {@code [IN|OUT] name type [DEFAULT e]}. */
  public static class Parameter extends SqlStubbedTypedDefinitionImpl<SqlTypedDefinitionStub<?>> implements SqlParameterDefinition, DasArgument {
    /**
     * Same typed-definition base as a variable; only the interfaces it implements differ.
     */
    public Parameter(@NotNull ASTNode node) {
      super(node);
    }

    public Parameter(@NotNull SqlTypedDefinitionStub<?> stub) {
      super(stub);
    }
  }
}
