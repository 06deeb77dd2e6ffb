/*
 * Stub element type for table keys, whose stub and PSI are both parameterised by the key's
 * definition type; instances come only from factory, since the class is final and its constructor
 * private.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlTableKeyStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class SqlTableKeyElementType<T extends SqlDefinition>
  extends SqlDefinitionExStubElementType<SqlTableKeyStub<T>, T> {

  public static NotNullFunction<String, SqlTableKeyElementType<?>> factory(@NotNull SqlReferenceElementType referenceType) {
    return name -> new SqlTableKeyElementType<>(referenceType, name);
  }

  /**
   * The parameter order is reversed compared with factory's lambda arguments and the super call,
   * so both calls must keep this order to avoid swapping name and reference type.
   */
  private SqlTableKeyElementType(@NotNull SqlReferenceElementType refType, @NotNull @NonNls String debugName) {
    super(debugName, refType);
  }
}
