package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.SqlParameterDefinition;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlDefinitionStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** CREATE FUNCTION / PROCEDURE: its parameters are visible in its body. */
public class SqlProcedureDefinitionImpl extends SqlCreateStatementImpl {
  public SqlProcedureDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlProcedureDefinitionImpl(@NotNull SqlDefinitionStub<?> stub) {
    super(stub);
  }

  public @NotNull List<SqlParameterDefinition> getArguments() {
    return getOwnDefinitions(SqlParameterDefinition.class);
  }

  /** The RETURNS clause, a typed definition without a name. */
  public @Nullable SqlTypedDefinition getReturnDefinition() {
    for (SqlTypedDefinition definition : getOwnDefinitions(SqlTypedDefinition.class)) {
      if (!(definition instanceof SqlParameterDefinition)) return definition;
    }
    return null;
  }
}
