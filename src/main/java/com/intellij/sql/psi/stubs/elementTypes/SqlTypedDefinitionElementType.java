/*
 * Generic stub element type for definitions that carry a type, parameterised by a typed definition
 * stub and its PSI; factory returns a function that builds one element type per debug name with
 * the given reference element type.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlTypedDefinitionStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlTypedDefinitionElementType<S extends SqlTypedDefinitionStub<T>, T extends SqlDefinition>
  extends SqlDefinitionExStubElementType<S, T> {
  /**
   * Unlike the sibling element types, the reference type here is nullable, and a null value is
   * passed unchanged to the superclass constructor for every element type the returned function
   * builds.
   */
  public static NotNullFunction<String, SqlTypedDefinitionElementType<?, ?>> factory(@Nullable SqlReferenceElementType refType) {
    return name -> new SqlTypedDefinitionElementType<>(name, refType);
  }

  public SqlTypedDefinitionElementType(@NotNull @NonNls String debugName, @Nullable SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
