/*
 * Declares a string-keyed stub index of SQL definitions under the key "sql.column.name"; getKey
 * returns the shared static key used both to register and to query it.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.sql.psi.SqlDefinition;

import org.jetbrains.annotations.NotNull;

public class SqlColumnNameIndex extends StringStubIndexExtension<SqlDefinition> {
  public static final StubIndexKey<String, SqlDefinition> KEY = StubIndexKey.createIndexKey("sql.column.name");

  @Override
  public @NotNull StubIndexKey<String, SqlDefinition> getKey() {
    return KEY;
  }
}
