/*
 * Handles the root stub of an SQL file, which carries no data. Serialization writes nothing,
 * indexing records nothing, and deserialization builds a new SqlFileStub with no parent, ignoring
 * both the stream and the given parent stub.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.stubs.StubSerializer;
import com.intellij.sql.psi.stubs.elementStubs.SqlFileStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlFileElementType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlFileStubSerializer implements StubSerializer<SqlFileStub> {
  @NotNull
  private final SqlFileElementType elementType;

  public SqlFileStubSerializer(@NotNull SqlFileElementType elementType) {
    this.elementType = elementType;
  }

  @Override
  public void indexStub(@NotNull SqlFileStub stub, @NotNull IndexSink sink) {
  }

  @NotNull
  @Override
  public String getExternalId() {
    // The id is derived from the element type's string form, so a change to that string changes
    // the id.
    return "sql." + this.elementType;
  }

  @NotNull
  @Override
  public SqlFileStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // No bytes are read because serialize writes none. The parent is null because the file stub is
    // the top of the tree.
    return new SqlFileStub(null, elementType);
  }

  @Override
  public void serialize(@NotNull SqlFileStub stub, @NotNull StubOutputStream dataStream) throws IOException {
  }
}
