/*
 * Stub element type for CALL statements stored as SqlCallStatementElementStub. The constructor
 * always passes SQL_ANY_CALLABLE_REFERENCE to the named-stub base, so names resolve as any
 * callable. FACTORY creates instances from a debug name.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlCallStatement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.stubs.elementStubs.SqlCallStatementElementStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlCallStatementStubElementType extends SqlNamedStubElementType<SqlCallStatementElementStub, SqlCallStatement> {
  public static final NotNullFunction<String, SqlCallStatementStubElementType> FACTORY = SqlCallStatementStubElementType::new;

  public SqlCallStatementStubElementType(@NonNls @NotNull String debugName) {
    super(debugName, SqlCompositeElementTypes.SQL_ANY_CALLABLE_REFERENCE);
  }
}
