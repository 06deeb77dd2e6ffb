/*
 * Rebuilds stubs for statements that switch the current database, each holding a single name.
 * Writing is left to the inherited named-stub serializer.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlUseDatabaseStatement;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlUseDatabaseStatementStubSerializer extends SqlNamedStubSerializer<SqlNamedElementStub<SqlUseDatabaseStatement>, SqlUseDatabaseStatement> {
  public SqlUseDatabaseStatementStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @NotNull
  @Override
  public SqlNamedElementStub<SqlUseDatabaseStatement> deserialize(@NotNull StubInputStream dataStream,
                                                                  StubElement parentStub) throws IOException {
    // Only one name is read, so the inherited serialize must put exactly that name in the stream
    // and nothing after it.
    return new SqlNamedElementStub<>(parentStub, elementType, dataStream.readName());
  }
}
