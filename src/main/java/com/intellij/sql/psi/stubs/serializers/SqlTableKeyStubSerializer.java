/*
 * Serializes table key stubs for any definition type T. It writes the extended definition data
 * followed by the key text, and reads them back into a SqlTableKeyStub.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlTableKeyStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class SqlTableKeyStubSerializer<T extends SqlDefinition> extends
                                                                      SqlDefinitionExStubSerializer<SqlTableKeyStub<T>, T> {

  public SqlTableKeyStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull SqlTableKeyStub<T> stub, @NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    // Written after super.serialize so that deserialize finds the key text after the name and the
    // properties.
    dataStream.writeName(stub.getKeyText());
  }

  @NotNull
  @Override
  public SqlTableKeyStub<T> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The argument order is the read order: the name first, then loadProperties consumes the
    // properties from the stream, and only then is the key text read. Swapping these arguments
    // would misread the stream.
    return new SqlTableKeyStub<>(parentStub, elementType, dataStream.readName(), loadProperties(parentStub, dataStream),
                                 dataStream.readName());
  }
}
