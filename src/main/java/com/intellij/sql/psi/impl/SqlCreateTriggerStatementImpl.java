/*
 * PSI for a trigger definition that exposes its target table reference and its action. Both are
 * read from the stub when present; otherwise the target comes from the ON-target clause and the
 * action from the first call or statement child. The database parent is the object that the target
 * reference resolves to.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlCreateTriggerStatement;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlTriggerStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code CREATE TRIGGER name ... ON table ... EXECUTE f() | statement}. */
public class SqlCreateTriggerStatementImpl extends SqlStubbedDefinitionImpl<SqlTriggerStub> implements SqlCreateTriggerStatement {
  public SqlCreateTriggerStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlCreateTriggerStatementImpl(@NotNull SqlTriggerStub stub) {
    super(stub);
  }

  @Override
  public @Nullable SqlReferenceExpression getTargetContextExpression() {
    SqlTriggerStub stub = getStub();
    if (stub != null) return stub.getTableReference();
    // Without a stub, the first reference inside the ON-target clause is returned; null if that
    // clause is missing.
    SqlClause on = findChildByType(SqlCompositeElementTypes.SQL_ON_TARGET_CLAUSE);
    return on == null ? null : PsiTreeUtil.getChildOfType(on, SqlReferenceExpression.class);
  }

  /** The ON table. */
  @Override
  public @Nullable DasObject getDasParent() {
    SqlReferenceExpression table = getTargetContextExpression();
    // With no target reference this falls back to the inherited parent; otherwise the reference is
    // resolved again on each call.
    return table == null ? super.getDasParent() : SqlImplUtil.unwrapPsiToObject(table.resolve());
  }

  @Override
  public @Nullable PsiElement getTriggerProcedure() {
    SqlTriggerStub stub = getStub();
    if (stub != null) return stub.getTriggerProcedure();
    PsiElement call = findChildByClass(SqlFunctionCallExpression.class);
    // A function call child is preferred; otherwise the first statement child is returned, or
    // null.
    return call != null ? call : findChildByClass(SqlStatement.class);
  }
}
