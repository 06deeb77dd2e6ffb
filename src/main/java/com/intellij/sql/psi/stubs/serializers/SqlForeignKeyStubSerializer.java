/*
 * Serializes foreign-key stubs by appending the key text and the referenced-key text after the
 * data written by the extended-definition serializer. The full stream order is name, meta-object
 * chain and properties, key text, then referenced-key text.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlForeignKeyDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlForeignKeyStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlForeignKeyStubSerializer extends SqlDefinitionExStubSerializer<SqlForeignKeyStub, SqlForeignKeyDefinition> {
  public SqlForeignKeyStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull SqlForeignKeyStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    dataStream.writeName(stub.getKeyText());
    dataStream.writeName(stub.getRefKeyText());
  }

  @NotNull
  @Override
  public SqlForeignKeyStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Arguments are evaluated left to right, so loadProperties has to sit between the name and the
    // two key texts. This matches the order in which serialize wrote them.
    return new SqlForeignKeyStub(parentStub, elementType,
                                 dataStream.readName(),
                                 loadProperties(parentStub, dataStream),
                                 dataStream.readName(),
                                 dataStream.readName());
  }
}
