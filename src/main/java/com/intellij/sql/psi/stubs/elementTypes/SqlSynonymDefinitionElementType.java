/*
 * Stub element type for SQL synonym definitions, pairing a synonym stub with the synonym PSI;
 * factory returns a function that builds one element type per debug name, each tied to the same
 * reference element type.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlSynonymDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlSynonymStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlSynonymDefinitionElementType extends SqlDefinitionStubElementType<SqlSynonymStub, SqlSynonymDefinition> {
  public static NotNullFunction<String, SqlSynonymDefinitionElementType> factory(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlSynonymDefinitionElementType(name, refType);
  }

  /**
   * Protected, so code outside this package and its subclasses gets instances only through
   * factory.
   */
  protected SqlSynonymDefinitionElementType(@NotNull @NonNls String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
