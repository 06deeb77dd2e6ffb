/*
 * Serializes ALTER-statement stubs that carry both a name and a target name. serialize writes the
 * parent serializer's data and then the target. deserialize reads two names back in that same
 * order, so the two methods must change together.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlTargetNamedElementStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class SqlAlterStatementStubSerializer<T extends SqlAlterStatement> extends SqlNamedStubSerializer<SqlTargetNamedElementStub<T>, T> {

  @NotNull
  @Override
  public SqlTargetNamedElementStub<T> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Java evaluates arguments left to right, so the first readName gets the value written by
    // super.serialize and the second gets the target.
    return new SqlTargetNamedElementStub<>(parentStub, elementType, dataStream.readName(), dataStream.readName());
  }

  @Override
  public void serialize(@NotNull SqlTargetNamedElementStub<T> stub, @NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    dataStream.writeName(stub.getTarget());
  }

  public SqlAlterStatementStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }
}
