/*
 * PSI for a CALL statement that reports the callee and its argument expressions. Both come from
 * the stub when present, and otherwise from the first function-call child. When the call or its
 * parameter list is missing, the getters return null or an empty list.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlCallStatement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.stubs.SqlStubbedElement;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlCallStatementElementStub;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code CALL f(args)}; a stub keeps the callee name and the argument texts. */
public class SqlCallStatementImpl extends SqlStubbedElement<SqlCallStatementElementStub> implements SqlCallStatement {
  public SqlCallStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlCallStatementImpl(@NotNull SqlCallStatementElementStub stub) {
    super(stub, stub.getElementType());
  }

  private @Nullable SqlFunctionCallExpression getCall() {
    return findChildByClass(SqlFunctionCallExpression.class);
  }

  @Override
  public @Nullable PsiElement getCallableReference() {
    SqlCallStatementElementStub stub = getStub();
    // The reference type for the stub lookup comes from the element type when it is a
    // SqlNamedStubElementType; otherwise null is passed.
    if (stub != null) return stub.getNameReference(getIElementType() instanceof SqlNamedStubElementType<?, ?> type ? type.getTargetReferenceType() : null);
    SqlFunctionCallExpression call = getCall();
    // Without a stub, the callee is the callable expression of the function call, or null when
    // there is no call child.
    return call == null ? null : call.getCallableExpression();
  }

  @Override
  public @NotNull List<SqlExpression> getArguments() {
    SqlCallStatementElementStub stub = getStub();
    if (stub != null) return stub.getArgumentExpressions();
    SqlFunctionCallExpression call = getCall();
    // If either the call or its parameter list is missing, the result is an empty list and never
    // null.
    return call == null || call.getParameterList() == null ? Collections.emptyList() : call.getParameterList().getExpressionList();
  }
}
