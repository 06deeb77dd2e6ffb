/*
 * Stub element type for child definitions that records two reference types: the child's own target
 * type, passed to the base class, and its parent's type. getChildType asks SqlTokenRegistry for a
 * type under a debug name and gives it a factory that builds one from both reference types. The
 * result is cast to this class, so the name must map to an instance of it.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedChildElementStub;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NotNull;

public class SqlSpecificChildStubElementType extends SqlDefinitionStubElementType<SqlNamedChildElementStub<SqlDefinition>, SqlDefinition> {
  /**
   * Set once in the constructor; the annotations keep it non-null.
   */
  private final SqlReferenceElementType myParentType;

  public static NotNullFunction<String, SqlSpecificChildStubElementType> factory(final @NotNull SqlReferenceElementType refType,
                                                                                 final @NotNull SqlReferenceElementType parentType) {
    return debugName -> new SqlSpecificChildStubElementType(debugName, refType, parentType);
  }

  /**
   * If the registry returns an object of another class under debugName, the cast throws
   * ClassCastException.
   */
  public static SqlSpecificChildStubElementType getChildType(@NotNull String debugName,
                                                             @NotNull SqlReferenceElementType refType,
                                                             @NotNull SqlReferenceElementType parentRefType) {
    //noinspection unchecked
    return (SqlSpecificChildStubElementType)SqlTokenRegistry.getCompositeType(
      debugName,
      factory(refType, parentRefType)
    );
  }

  public SqlSpecificChildStubElementType(@NotNull final String debugName,
                                         final @NotNull SqlReferenceElementType refType,
                                         final @NotNull SqlReferenceElementType parentType) {
    super(debugName, refType);

    myParentType = parentType;
  }

  /**
   * Returns the parent reference type given at construction.
   */
  public @NotNull SqlReferenceElementType getParentType() {
    //noinspection ConstantConditions
    return myParentType;
  }
}
