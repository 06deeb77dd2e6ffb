package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlUseDatabaseStatement;
import com.intellij.sql.psi.stubs.SqlStubbedElement;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** {@code USE name}; the stub keeps the names joined by {@code ||}. */
public class SqlUseDatabaseStatementImpl extends SqlStubbedElement<SqlNamedElementStub<SqlUseDatabaseStatement>> implements SqlUseDatabaseStatement {
  public SqlUseDatabaseStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlUseDatabaseStatementImpl(@NotNull SqlNamedElementStub<SqlUseDatabaseStatement> stub) {
    super(stub, stub.getElementType());
  }

  @Override
  public @NotNull List<SqlReferenceExpression> getUseReferences() {
    SqlNamedElementStub<SqlUseDatabaseStatement> stub = getStub();
    // From the stub, the names joined by the separator are split back into references of the
    // element type's target reference type; null when the element type gives none.
    if (stub != null) return stub.getNameReferences(getIElementType() instanceof SqlNamedStubElementType<?, ?> type ? type.getTargetReferenceType() : null, SqlNamedElementStub.SEPARATOR);
    // Without a stub, only direct reference children count.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlReferenceExpression.class);
  }

  @Override
  public boolean isInclusive() {
    // Always false for USE.
    return false;
  }
}
