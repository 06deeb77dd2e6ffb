/*
 * Foreign-key definition stub element type whose reference type is declared non-null; its factory
 * turns a debug name into a new instance that shares the captured refType.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlForeignKeyDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlForeignKeyStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlForeignKeyElementType extends SqlDefinitionExStubElementType<SqlForeignKeyStub, SqlForeignKeyDefinition> {

  public static NotNullFunction<String, SqlForeignKeyElementType> factory(final @NotNull SqlReferenceElementType refType) {
    // The lambda's argument becomes the debug name of each created type.
    return debugName -> new SqlForeignKeyElementType(debugName, refType);
  }

  public SqlForeignKeyElementType(@NonNls @NotNull String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
