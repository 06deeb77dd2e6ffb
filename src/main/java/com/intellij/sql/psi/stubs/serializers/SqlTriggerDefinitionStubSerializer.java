/*
 * Serializes trigger stubs as the extended definition data, then the table name and the trigger
 * procedure text. It reads these back in the same order into a SqlTriggerStub.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlCreateTriggerStatement;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlTriggerStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlTriggerDefinitionStubSerializer extends SqlDefinitionExStubSerializer<SqlTriggerStub, SqlCreateTriggerStatement> {
  public SqlTriggerDefinitionStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull SqlTriggerStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    dataStream.writeName(stub.getTableName());
    // Table name and procedure text must stay in this order: deserialize maps the first following
    // name to the table and the second to the procedure text.
    dataStream.writeName(stub.getTriggerProcText());
  }

  @NotNull
  @Override
  public SqlTriggerStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // loadProperties runs between the first readName and the last two, so it consumes the
    // properties from the stream before the table name and procedure text are read.
    return new SqlTriggerStub(
      parentStub, elementType, dataStream.readName(), loadProperties(parentStub, dataStream),
      dataStream.readName(), dataStream.readName()
    );
  }
}
