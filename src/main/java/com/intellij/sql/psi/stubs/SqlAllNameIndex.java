/*
 * Declares a string-keyed stub index of SQL definitions under the key "sql.all.name"; getKey hands
 * the platform the shared static key, which is also used to query the index.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.sql.psi.SqlDefinition;

import org.jetbrains.annotations.NotNull;

public class SqlAllNameIndex extends StringStubIndexExtension<SqlDefinition> {
  public static final StubIndexKey<String, SqlDefinition> KEY = StubIndexKey.createIndexKey("sql.all.name");

  @Override
  public @NotNull StubIndexKey<String, SqlDefinition> getKey() {
    return KEY;
  }
}
