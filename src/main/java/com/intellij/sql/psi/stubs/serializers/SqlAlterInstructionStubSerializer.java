/*
 * Writes and reads stubs for ALTER instructions, storing only the instruction's element type in
 * its string form. deserialize turns that string back into a type through
 * SqlTokenRegistry.findType, so a round trip depends on the toString result being a name the
 * registry can find.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlAlterInstructionElementStub;
import com.intellij.sql.util.SqlTokenRegistry;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlAlterInstructionStubSerializer extends SqlStubSerializer<SqlAlterInstructionElementStub, SqlAlterInstruction> {
  public SqlAlterInstructionStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull SqlAlterInstructionElementStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    IElementType instructionType = stub.getInstructionType();
    // A missing instruction type is written as an empty string, so the stream always holds exactly
    // one string per stub.
    dataStream.writeUTFFast(instructionType == null ? "" : instructionType.toString());
  }

  @NotNull
  @Override
  public SqlAlterInstructionElementStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // notNullize makes sure findType is never given null.
    String name = StringUtil.notNullize(dataStream.readUTFFast());
    IElementType type = SqlTokenRegistry.findType(name);
    return new SqlAlterInstructionElementStub(parentStub, type);
  }
}
