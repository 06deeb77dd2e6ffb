/*
 * Builds stubs for column details clauses that hold the column reference text as the target name,
 * together with the reference name taken from SqlColumnDetailsStubElementType.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlColumnDetailsClause;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.stubs.elementStubs.SqlTargetNamedElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlColumnDetailsStubElementType;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;

import org.jetbrains.annotations.NotNull;

public final class SqlColumnDetailsStubElementFactory extends SqlNamedStubElementFactory<SqlTargetNamedElementStub<SqlColumnDetailsClause>, SqlColumnDetailsClause> {
  public SqlColumnDetailsStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull SqlTargetNamedElementStub<SqlColumnDetailsClause> createStub(@NotNull SqlColumnDetailsClause psi, StubElement<?> parentStub) {
    // The clause's column reference becomes the stub's target through asStringRef.
    SqlReferenceExpression target = psi.getColumnRef();
    return new SqlTargetNamedElementStub<>(parentStub, elementType, asStringRef(target), SqlColumnDetailsStubElementType.getRefName());
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Every column details node gets a stub, with no check of its parent or of the base rule.
    return true;
  }
}
