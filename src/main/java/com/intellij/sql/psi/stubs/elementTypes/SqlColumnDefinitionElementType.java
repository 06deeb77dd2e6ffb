/*
 * Element type for column definitions, built on SqlDefinitionExStubElementType with SqlColumnStub
 * as its stub. factory captures the required reference type and returns a function that makes an
 * element type for each debug name, passing that reference type to the base constructor.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlColumnDefinitionElementType extends SqlDefinitionExStubElementType<SqlColumnStub, SqlColumnDefinition> {
  public static NotNullFunction<String, SqlColumnDefinitionElementType> factory(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlColumnDefinitionElementType(name, refType);
  }

  public SqlColumnDefinitionElementType(@NonNls @NotNull String debugName,
                                        @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
