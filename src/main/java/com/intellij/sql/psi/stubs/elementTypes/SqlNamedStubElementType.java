/*
 * Base for stub element types of named SQL elements. It keeps an optional SqlReferenceElementType
 * that is set once in the constructor and returned by getTargetReferenceType.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SqlNamedStubElementType<S extends SqlNamedElementStub<T>, T extends SqlElement>
  extends SqlStubElementType<S, T> {
  /**
   * Null when the element type has no target reference type; subclasses may read it directly.
   */
  protected final @Nullable SqlReferenceElementType myType;

  public SqlNamedStubElementType(@NonNls @NotNull String debugName, final @Nullable SqlReferenceElementType type) {
    super(debugName);

    myType = type;
  }

  public @Nullable SqlReferenceElementType getTargetReferenceType() {
    return myType;
  }
}
