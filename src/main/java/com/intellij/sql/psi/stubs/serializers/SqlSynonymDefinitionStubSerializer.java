/*
 * Writes a synonym stub as the definition fields followed by the target name and a public flag. It
 * rebuilds a SqlSynonymStub by reading those values back in the same order.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlSynonymDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlSynonymStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlSynonymDefinitionStubSerializer extends SqlDefinitionStubSerializer<SqlSynonymStub, SqlSynonymDefinition> {
  public SqlSynonymDefinitionStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull SqlSynonymStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    dataStream.writeName(stub.getTargetName());
    // The flag goes last because deserialize reads the boolean after both names; moving it would
    // shift every later value.
    dataStream.writeBoolean(stub.isPublic());
  }

  @NotNull
  @Override
  public SqlSynonymStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Arguments are evaluated left to right: the first name comes from the superclass data, the
    // second is the target name, and the flag is read last.
    return new SqlSynonymStub(parentStub, elementType, dataStream.readName(), dataStream.readName(), dataStream.readBoolean());
  }
}
