/*
 * Creates stubs for SQL definitions that record two texts: the definition's name and its parent
 * reference. Each is null when the element is absent.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedChildElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;

import org.jetbrains.annotations.NotNull;

public class SqlSpecificChildStubElementFactory
  extends SqlDefinitionStubElementFactory<SqlNamedChildElementStub<SqlDefinition>, SqlDefinition> {
  public SqlSpecificChildStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  @NotNull
  public SqlNamedChildElementStub<SqlDefinition> createStub(@NotNull SqlDefinition psi,
                                                            StubElement parentStub) {
    // asStringRef turns a missing element into null. A definition without a parent reference still
    // gets a stub, carrying only its name.
    return new SqlNamedChildElementStub<>(parentStub, elementType, asStringRef(psi.getNameElement()), asStringRef(psi.getParentRef()));
  }
}
