/*
 * Serializes column-details stubs, which carry a name and a target. Only the parent's data,
 * including the name, is stored. On reading, the target is filled in with
 * SqlColumnDetailsStubElementType.getRefName(), so every deserialized stub gets that same target
 * whatever it held before it was written.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlColumnDetailsClause;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlTargetNamedElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlColumnDetailsStubElementType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class SqlColumnDetailsStubSerializer extends SqlNamedStubSerializer<SqlTargetNamedElementStub<SqlColumnDetailsClause>,
  SqlColumnDetailsClause> {
  @NotNull
  @Override
  public SqlTargetNamedElementStub<SqlColumnDetailsClause> deserialize(@NotNull StubInputStream dataStream,
                                                                       StubElement parentStub) throws IOException {
    // The target is not read from the stream, which matches serialize writing nothing beyond the
    // parent's data.
    return new SqlTargetNamedElementStub<>(parentStub, elementType, dataStream.readName(), SqlColumnDetailsStubElementType.getRefName());
  }

  @Override
  public void serialize(@NotNull SqlTargetNamedElementStub<SqlColumnDetailsClause> stub, @NotNull StubOutputStream dataStream)
    throws IOException {
    // Writes only what the parent serializer writes. The stub's target is dropped here.
    super.serialize(stub, dataStream);
  }

  public SqlColumnDetailsStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }
}
