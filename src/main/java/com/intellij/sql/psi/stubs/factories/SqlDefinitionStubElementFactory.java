/*
 * Base factory for named definitions whose default stub holds only the element type and the name
 * element's text.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;

import org.jetbrains.annotations.NotNull;

public class SqlDefinitionStubElementFactory<S extends SqlNamedElementStub<T>, T extends SqlDefinition> extends SqlNamedStubElementFactory<S, T> {
  public SqlDefinitionStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  @SuppressWarnings("unchecked")
  public @NotNull S createStub(@NotNull T psi, StubElement<?> parentStub) {
    // The unchecked cast holds only when S is SqlNamedElementStub itself; factories with a richer
    // stub type override this method.
    return (S)new SqlNamedElementStub<T>(parentStub, elementType, asStringRef(psi.getNameElement()));
  }
}
