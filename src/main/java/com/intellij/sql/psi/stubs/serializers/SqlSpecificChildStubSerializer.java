/*
 * Stores a named child definition stub together with the name of its parent. The parent name is
 * appended after whatever the definition serializer writes, and both names are read back into a
 * SqlNamedChildElementStub.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedChildElementStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlSpecificChildStubSerializer extends SqlDefinitionStubSerializer<SqlNamedChildElementStub<SqlDefinition>, SqlDefinition> {
  public SqlSpecificChildStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull SqlNamedChildElementStub<SqlDefinition> stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The superclass data must come first because deserialize reads its values in stream order,
    // with the parent name last.
    super.serialize(stub, dataStream);
    dataStream.writeName(stub.getParentName());
  }

  @NotNull
  @Override
  public SqlNamedChildElementStub<SqlDefinition> deserialize(@NotNull StubInputStream dataStream,
                                                             StubElement parentStub) throws IOException {
    // Java evaluates arguments left to right, so the first readName consumes the superclass's data
    // and the second reads the parent name written by serialize.
    return new SqlNamedChildElementStub<>(parentStub, elementType, dataStream.readName(), dataStream.readName());
  }
}
