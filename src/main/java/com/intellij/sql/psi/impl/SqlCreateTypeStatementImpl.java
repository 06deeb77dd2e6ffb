/*
 * Typed definition for CREATE TYPE that exposes the directly written type element as the aliased
 * type.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.SqlCreateStatement;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlTypedDefinitionStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code CREATE TYPE name AS type | (attributes) | ENUM (...)}; only the first form aliases a type. */
public class SqlCreateTypeStatementImpl extends SqlStubbedTypedDefinitionImpl<SqlTypedDefinitionStub<?>> implements SqlCreateStatement {
  public SqlCreateTypeStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlCreateTypeStatementImpl(@NotNull SqlTypedDefinitionStub<?> stub) {
    super(stub);
  }

  /**
   * Delegates to getTypeElementSimple; null when there is no such type element.
   */
  public @Nullable SqlTypeElement getAliasedTypeElement() {
    return getTypeElementSimple();
  }
}
