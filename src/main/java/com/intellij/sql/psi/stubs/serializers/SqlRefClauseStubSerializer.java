/*
 * Serializes clause stubs that carry only a name. The inherited serialize writes the name, and
 * deserialize reads that single value back into a SqlNamedElementStub of the same element type.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class SqlRefClauseStubSerializer<T extends SqlClause> extends SqlNamedStubSerializer<SqlNamedElementStub<T>, T> {
  public SqlRefClauseStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @NotNull
  @Override
  public SqlNamedElementStub<T> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads exactly one name, which is all the inherited serialize writes. Adding data on the
    // write side requires reading it here in the same order.
    return new SqlNamedElementStub<>(parentStub, elementType, dataStream.readName());
  }
}
