/*
 * Stores comment-clause stubs as a single string holding the comment text. A null comment is
 * written as an empty string, and an empty string is read back as null, so an empty comment and a
 * missing one both return as null.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.impl.SqlCommentClauseImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlCommentStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlCommentStubSerializer extends SqlStubSerializer<SqlCommentStub, SqlCommentClauseImpl> {
  public SqlCommentStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull SqlCommentStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeUTFFast(StringUtil.notNullize(stub.getComment()));
  }

  @NotNull
  @Override
  public SqlCommentStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The parent stub and the comment are the only constructor arguments. Unlike the column stubs,
    // no element type is passed.
    return new SqlCommentStub(parentStub, StringUtil.nullize(dataStream.readUTFFast()));
  }
}
