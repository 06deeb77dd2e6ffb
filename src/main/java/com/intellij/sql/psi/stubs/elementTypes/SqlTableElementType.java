/*
 * Stub element type for SQL table definitions, built on the extended definition stub type; factory
 * returns a function that creates one per debug name, each sharing the given reference element
 * type.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlTableStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlTableElementType<S extends SqlTableStub> extends SqlDefinitionExStubElementType<S, SqlTableDefinition> {
  /**
   * The wildcard return type lets one factory serve any table stub subclass; the diamond infers
   * the stub type at each call.
   */
  public static NotNullFunction<String, SqlTableElementType<?>> factory(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlTableElementType<>(name, refType);
  }

  public SqlTableElementType(@NotNull @NonNls String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
