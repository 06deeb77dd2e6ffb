/*
 * PSI for a column definition that derives its table, its nullability and its default. These come
 * from its parent and from its own constraint definitions. The default is read from the stub when
 * one exists.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasTable;
import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlConstraintDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlColumnDefinitionImpl extends SqlStubbedTypedDefinitionImpl<SqlColumnStub> implements SqlColumnDefinition {
  public SqlColumnDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlColumnDefinitionImpl(@NotNull SqlColumnStub stub) {
    super(stub);
  }

  @Override
  public @NotNull DasTable getTable() {
    // The parent is found without resolving; a parent that is not a table yields the NO_TABLE
    // placeholder instead of null.
    return getDasParentWithoutResolve() instanceof DasTable table ? table : SqlImplUtil.NO_TABLE;
  }

  /** NOT NULL or PRIMARY KEY among the column's constraints. */
  @Override
  public boolean isNotNull() {
    // Any own constraint can decide this: a SqlKIFKImpl key with isPrimary, or a NOT NULL
    // constraint. For example, c INT PRIMARY KEY returns true even though no NOT NULL is written.
    for (Object constraint : getOwnDefinitions(Object.class)) {
      if (constraint instanceof SqlKIFKImpl<?> key && key.isPrimary() ||
          constraint instanceof SqlConstraintDefinition c && c.getConstraintType() == SqlConstraintDefinition.Type.NOT_NULL) return true;
    }
    return false;
  }

  /** The text of the DEFAULT expression. */
  @Override
  public @Nullable String getDefault() {
    SqlColumnStub stub = getStub();
    // With a stub, the stored default text is returned without touching the parse tree.
    if (stub != null) return stub.getDefault();
    for (SqlConstraintDefinition c : getOwnDefinitions(SqlConstraintDefinition.class)) {
      // Only the first DEFAULT constraint is used; the method returns its expression text as
      // written, or null if it has no expression.
      if (c.getConstraintType() != SqlConstraintDefinition.Type.DEFAULT) continue;
      SqlExpression e = c.getConstraintParameter(SqlConstraintDefinition.EXPRESSION);
      return e == null ? null : e.getText();
    }
    return null;
  }
}
