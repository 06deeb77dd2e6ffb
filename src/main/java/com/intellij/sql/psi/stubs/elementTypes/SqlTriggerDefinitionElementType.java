/*
 * Stub element type for trigger definitions, whose PSI is the create trigger statement itself;
 * factory returns a function that builds one element type per debug name, each bound to the given
 * reference element type.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlCreateTriggerStatement;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlTriggerStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlTriggerDefinitionElementType extends SqlDefinitionExStubElementType<SqlTriggerStub, SqlCreateTriggerStatement> {
  public static NotNullFunction<String, SqlTriggerDefinitionElementType> factory(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlTriggerDefinitionElementType(name, refType);
  }

  /**
   * Public as well as reachable through factory, so callers may build instances directly with any
   * debug name.
   */
  public SqlTriggerDefinitionElementType(@NotNull @NonNls String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
