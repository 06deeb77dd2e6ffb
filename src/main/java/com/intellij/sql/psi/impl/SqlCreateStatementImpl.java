/*
 * PSI for a stubbed CREATE definition. When it defines a schema, its resolution scope also offers
 * every definition in the script whose name is qualified by that schema. Other kinds use only the
 * inherited scope.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.sql.psi.SqlCreateStatement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlDefinitionStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A CREATE statement that defines just a named object: CREATE SCHEMA, CREATE SEQUENCE. */
public class SqlCreateStatementImpl extends SqlStubbedDefinitionImpl<SqlDefinitionStub<?>> implements SqlCreateStatement {
  public SqlCreateStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlCreateStatementImpl(@NotNull SqlDefinitionStub<?> stub) {
    super(stub);
  }

  /** A schema's members are the definitions of its script whose name is qualified by it. */
  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // Reads the DDL of the original file rather than of a non-physical copy of it.
    if (getKind() == ObjectKind.SCHEMA && getContainingFile().getOriginalFile() instanceof SqlFile file) {
      for (SqlElement element : file.getDdl()) {
        // For example, with CREATE SCHEMA s and CREATE TABLE s.t, the qualifier s refers to this
        // schema, so t is offered; unqualified definitions and definitions under other qualifiers
        // are skipped.
        if (element instanceof SqlDefinition definition && definition.getNameElement() instanceof SqlReferenceExpression name &&
            name.getQualifierExpression() instanceof SqlReferenceExpression qualifier && qualifier.getReference().isReferenceTo(this) &&
            !processor.execute(definition, state)) return false;
      }
    }
    // Inherited declarations are processed after the schema members.
    return super.processDeclarations(processor, state, lastParent, place);
  }
}
