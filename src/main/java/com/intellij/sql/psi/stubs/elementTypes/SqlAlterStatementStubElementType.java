/*
 * Stub element type for ALTER statements whose stub is a SqlTargetNamedElementStub. factory
 * captures a reference element type and returns a function that creates one instance per debug
 * name, passing that type to the named-stub base. Per its annotation, a null type marks a generic
 * alter that has no stub.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlTargetNamedElementStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlAlterStatementStubElementType<T extends SqlAlterStatement> extends
                                                                                 SqlNamedStubElementType<SqlTargetNamedElementStub<T>, T> {
  public static NotNullFunction<String, SqlAlterStatementStubElementType<?>> factory(
    @Nullable("generic alter, no stub") SqlReferenceElementType referenceType) {
    return name -> new SqlAlterStatementStubElementType<>(name, referenceType);
  }

  public SqlAlterStatementStubElementType(@NonNls @NotNull String debugName, @Nullable SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
