/*
 * Serializes call-statement stubs as the data from the parent serializer followed by the list of
 * argument strings. deserialize reads them back in the same order.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlCallStatement;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlCallStatementElementStub;
import com.intellij.util.io.IOUtil;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlCallStatementStubSerializer extends SqlNamedStubSerializer<SqlCallStatementElementStub, SqlCallStatement> {
  public SqlCallStatementStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull SqlCallStatementElementStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    // The arguments go after the parent's data. deserialize reads exactly one name before
    // readStringList, so the parent must write exactly one name for the two methods to stay
    // aligned.
    IOUtil.writeStringList(dataStream, stub.getArguments());
  }

  @NotNull
  @Override
  public SqlCallStatementElementStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new SqlCallStatementElementStub(parentStub, elementType, dataStream.readName(), IOUtil.readStringList(dataStream));
  }
}
