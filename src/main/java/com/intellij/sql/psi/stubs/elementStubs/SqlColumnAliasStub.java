/*
 * Typed-definition stub whose element type is always SQL_COLUMN_ALIAS_DEFINITION; it passes the
 * name, model info, type text and default text unchanged to the shared typed-definition stub
 * constructor, so the column alias's type can be read without the tree.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;

public class SqlColumnAliasStub extends SqlTypedDefinitionStub<SqlColumnAliasDefinition> {
  public SqlColumnAliasStub(StubElement<?> parent,
                            StringRef name,
                            @NotNull SqlDefinitionStub.ModelInfo info,
                            StringRef type,
                            String def) {
    super(parent, SqlCompositeElementTypes.SQL_COLUMN_ALIAS_DEFINITION, name, info, type, def);
  }
}
