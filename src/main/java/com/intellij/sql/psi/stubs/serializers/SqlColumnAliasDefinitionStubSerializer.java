/*
 * Reads column-alias stubs and indexes them by name. Writing is inherited from the
 * typed-definition serializer, and deserialize must mirror the order of its fields: name,
 * properties, type, then default text.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.SqlColumnNameIndex;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnAliasStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlColumnAliasDefinitionStubSerializer extends SqlTypedDefinitionStubSerializer<SqlColumnAliasStub, SqlColumnAliasDefinition> {
  public SqlColumnAliasDefinitionStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void indexStub(@NotNull SqlColumnAliasStub stub, @NotNull IndexSink sink) {
    // Only the stub's name is indexed, under SqlColumnNameIndex.KEY.
    indexNamedStub(stub, SqlColumnNameIndex.KEY, sink);
  }

  @NotNull
  @Override
  public SqlColumnAliasStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The arguments are read in stream order. nullize turns a stored empty default into null, so
    // an empty default and a missing one read back the same way.
    return new SqlColumnAliasStub(parentStub,
                                  dataStream.readName(),
                                  loadProperties(parentStub, dataStream),
                                  dataStream.readName(),
                                  StringUtil.nullize(dataStream.readUTFFast()));
  }
}
