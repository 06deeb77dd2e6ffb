/*
 * Stub element type for SQL clauses that point at a reference type; the factory turns a name into
 * a new instance with the captured, non-null reference type, while the constructor still accepts
 * null.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlRefClauseStubElementType<T extends SqlClause> extends SqlNamedStubElementType<SqlNamedElementStub<T>, T> {
  public static NotNullFunction<String, SqlRefClauseStubElementType<?>> factory(final @NotNull SqlReferenceElementType referenceType) {
    // The factory's argument is used as the debug name of the new type.
    return fullName -> {
      return new SqlRefClauseStubElementType<>(fullName, referenceType);
    };
  }

  public SqlRefClauseStubElementType(@NonNls @NotNull String debugName, final @Nullable SqlReferenceElementType type) {
    super(debugName, type);
  }
}
