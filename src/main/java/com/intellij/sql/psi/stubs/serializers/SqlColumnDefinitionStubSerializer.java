/*
 * Serializes column-definition stubs. After the parent serializer's fields it writes the column
 * type name and the default text. deserialize reads name, properties, type and default in that
 * order, then adds this serializer's element type, which is never stored in the stream.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlColumnDefinitionStubSerializer extends SqlDefinitionExStubSerializer<SqlColumnStub, SqlColumnDefinition> {
  public SqlColumnDefinitionStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull SqlColumnStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    dataStream.writeName(stub.getType());
    // notNullize stores a missing default as an empty string, and nullize in deserialize turns it
    // back into null. An actual empty default therefore also reads back as null.
    dataStream.writeUTFFast(StringUtil.notNullize(stub.getDefault()));
  }

  @NotNull
  @Override
  public SqlColumnStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // elementType comes from this serializer rather than from the stream.
    return new SqlColumnStub(parentStub,
                             dataStream.readName(),
                             loadProperties(parentStub, dataStream),
                             dataStream.readName(),
                             StringUtil.nullize(dataStream.readUTFFast()),
                             elementType);
  }
}
