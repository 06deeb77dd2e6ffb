/*
 * Element type for column alias definitions, built on the typed-definition element type with
 * SqlColumnAliasStub as its stub. The static f returns a factory that captures the given reference
 * type and creates one element type per debug name with it.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnAliasStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlColumnAliasDefinitionElementType extends SqlTypedDefinitionElementType<SqlColumnAliasStub, SqlColumnAliasDefinition> {
  public static NotNullFunction<String, SqlColumnAliasDefinitionElementType> f(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlColumnAliasDefinitionElementType(name, refType);
  }

  public SqlColumnAliasDefinitionElementType(@NonNls @NotNull String debugName,
                                             @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
