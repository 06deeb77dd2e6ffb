/*
 * Typed-definition stub for column definitions whose element type the caller chooses; the name,
 * model info, type text and default text pass unchanged to the shared typed-definition
 * constructor.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;

public class SqlColumnStub extends SqlTypedDefinitionStub<SqlColumnDefinition> {
  public SqlColumnStub(StubElement<?> parent,
                       final StringRef name,
                       @NotNull final ModelInfo info,
                       final StringRef type,
                       final String def, SqlElementType elementType) {
    super(parent, elementType, name, info, type, def);
  }
}
