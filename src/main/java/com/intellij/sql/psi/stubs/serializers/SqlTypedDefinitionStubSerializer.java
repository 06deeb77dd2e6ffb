/*
 * Serializes definitions that carry a type and an optional default value, appending both to the
 * extended definition data. A static factory creates a serializer for a given element type without
 * fixing its type parameters.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlTypedDefinitionStub;

import java.io.IOException;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class SqlTypedDefinitionStubSerializer<
  S extends SqlTypedDefinitionStub<T>,
  T extends SqlDefinition> extends SqlDefinitionExStubSerializer<S, T> {
  @Contract("_ -> new")
  @NotNull
  public static SqlTypedDefinitionStubSerializer<?, ?> getTypedDefinitionStubSerializer(@NotNull SqlElementType elementType) {
    // Returns a new serializer on every call, as the contract annotation states. The wildcards
    // mean callers choose no particular stub or element type.
    return new SqlTypedDefinitionStubSerializer<>(elementType);
  }

  public SqlTypedDefinitionStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull S stub, @NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    dataStream.writeName(stub.getType());
    // notNullize turns a null default into an empty string, and deserialize's nullize turns it
    // back into null. As a result, an empty default and a missing one both read back as null.
    dataStream.writeUTFFast(StringUtil.notNullize(stub.getDefault()));
  }

  @NotNull
  @Override
  @SuppressWarnings("unchecked")
  public S deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads the name, properties, type and default, in the same order serialize wrote them.
    return (S)new SqlTypedDefinitionStub<T>(
      parentStub,
      elementType,
      dataStream.readName(),
      loadProperties(parentStub, dataStream),
      dataStream.readName(),
      StringUtil.nullize(dataStream.readUTFFast())
    );
  }
}
