/*
 * Serializes constraint stubs as the inherited name followed by the constraint's expression text.
 * The deserialize method reads the two values back in the same order.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlConstraintDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlConstraintStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlConstraintStubSerializer extends SqlDefinitionStubSerializer<SqlConstraintStub, SqlConstraintDefinition> {
  public SqlConstraintStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull SqlConstraintStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    dataStream.writeName(stub.getExpressionText());
  }

  @NotNull
  @Override
  public SqlConstraintStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Java evaluates arguments left to right, so the first readName gets the name written by the
    // base class and the second gets the expression text written afterwards.
    return new SqlConstraintStub(parentStub, elementType, dataStream.readName(), dataStream.readName());
  }
}
