/*
 * Represents a routine-creating statement, built from a parse node or a stub. Its own parameter
 * definitions serve both as the argument list and as its model children. The return definition is
 * found among the same own typed definitions by leaving out the parameters.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.SqlParameterDefinition;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlDefinitionStub;
import com.intellij.util.containers.JBIterable;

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

  @Override
  public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
    // Arguments that are not DasObject instances are dropped. A null kind keeps all the rest; any
    // other kind keeps only arguments whose getKind() is exactly that kind.
    return JBIterable.from(getArguments()).filter(DasObject.class).filter(o -> kind == null || o.getKind() == kind);
  }

  /** The RETURNS clause, a typed definition without a name. */
  public @Nullable SqlTypedDefinition getReturnDefinition() {
    for (SqlTypedDefinition definition : getOwnDefinitions(SqlTypedDefinition.class)) {
      // Parameters are typed definitions too, so they are skipped here. The first other one in
      // getOwnDefinitions order is returned, and null is returned when only parameters exist.
      if (!(definition instanceof SqlParameterDefinition)) return definition;
    }
    return null;
  }
}
