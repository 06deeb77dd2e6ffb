package com.intellij.sql.psi.impl;

import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlRenameToClause;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/** {@code RENAME [COLUMN c] TO name}: always stubbed, so its ALTER statement is stubbed and reaches the model builder. */
public class SqlRenameToClauseImpl extends SqlStubbedClauseImpl<SqlNamedElementStub<SqlRenameToClause>> implements SqlRenameToClause {
  public SqlRenameToClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlRenameToClauseImpl(@NotNull SqlNamedElementStub<SqlRenameToClause> stub) {
    super(stub);
  }

  /** The new name. */
  @Override
  public @NotNull String getName() {
    SqlIdentifier name = findChildByClass(SqlIdentifier.class);
    // While the new name is missing this is an empty string, never null.
    return name == null ? "" : name.getName();
  }

  @Override
  public @NotNull ObjectKind getKind() {
    // The clause itself names no object.
    return ObjectKind.NONE;
  }
}
