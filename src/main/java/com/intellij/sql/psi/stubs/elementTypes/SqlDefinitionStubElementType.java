/*
 * Narrows named stub element types to definition elements and adds no behaviour, giving the
 * definition type family one base that keeps the optional target reference type.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlDefinitionStubElementType<S extends SqlNamedElementStub<T>, T extends SqlDefinition>
  extends SqlNamedStubElementType<S, T> {

  public SqlDefinitionStubElementType(@NonNls @NotNull String debugName, final @Nullable SqlReferenceElementType type) {
    super(debugName, type);
  }
}
