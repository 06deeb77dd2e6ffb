/*
 * Builds named stubs for SQL clauses, using the clause's target reference child as the stored
 * name.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;

public final class SqlRefClauseStubElementFactory<T extends SqlClause> extends SqlNamedStubElementFactory<SqlNamedElementStub<T>, T> {
  public SqlRefClauseStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  /**
   * Returning true skips both the named-element checks and the base class's type-element check.
   * Every clause node of this type therefore gets a stub wherever it sits in the tree.
   */
  @Override
  public boolean shouldCreateStub(ASTNode node) {
    return true;
  }

  @Override
  @NotNull
  public SqlNamedElementStub<T> createStub(@NotNull T psi, StubElement<?> parentStub) {
    // The stored name is the text of the first child of the target reference type, or null
    // when there is none.
    PsiElement ref = SqlImplUtil.getChildOfType(psi, getTargetReferenceType());
    return new SqlNamedElementStub<>(parentStub, elementType, ref == null? null : StringRef.fromString(ref.getText()));
  }
}
