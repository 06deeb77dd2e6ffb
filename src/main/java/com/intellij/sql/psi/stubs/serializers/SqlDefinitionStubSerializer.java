/*
 * Serializes definition stubs that carry only a name and indexes each one under
 * SqlAllNameIndex.KEY. The inherited serialize writes the name, and deserialize reads it back into
 * a plain SqlNamedElementStub. Subclasses that store more data extend both methods.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.SqlAllNameIndex;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlDefinitionStubSerializer<S extends SqlNamedElementStub<T>, T extends SqlDefinition> extends SqlNamedStubSerializer<S, T>{
  public SqlDefinitionStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void indexStub(@NotNull S stub, @NotNull IndexSink sink) {
    indexNamedStub(stub, SqlAllNameIndex.KEY, sink);
  }

  @Override
  public void serialize(@NotNull S stub, @NotNull StubOutputStream dataStream) throws IOException {
    // Adds nothing to the parent, so the stream holds just the name.
    super.serialize(stub, dataStream);
  }

  /**
   * The unchecked cast is valid only when S is SqlNamedElementStub itself. Subclasses with other
   * stub types override this method.
   */
  @NotNull
  @Override
  public S deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    //noinspection unchecked
    return (S)new SqlNamedElementStub<T>(parentStub, elementType, dataStream.readName());
  }
}
