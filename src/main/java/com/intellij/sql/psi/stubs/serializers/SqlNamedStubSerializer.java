/*
 * Abstract base whose serialize writes only the stub's name. Each shown subclass calls it first,
 * so the name always leads the stream and every deserialize reads it first.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public abstract class SqlNamedStubSerializer<S extends SqlNamedElementStub<T>, T extends SqlElement> extends SqlStubSerializer<S, T> {
  public SqlNamedStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull S stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
  }
}
