/*
 * Stores table stubs as the extended definition data followed by the expression text and a
 * two-level array of ancestor names. The array is written as a count of groups, then each group as
 * its own count followed by its names. The read helpers walk that same layout to rebuild the
 * nested StringRef arrays.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlTableStub;
import com.intellij.util.io.StringRef;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlTableStubSerializer<S extends SqlTableStub> extends SqlDefinitionExStubSerializer<S, SqlTableDefinition> {
  public SqlTableStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void serialize(@NotNull S stub, @NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    dataStream.writeName(stub.getExpressionText());

    // For example, ancestors {{"a","b"},{}} are written as 2, 2, "a", "b", 0.
    writeStringsArray(dataStream, stub.getAncestorTextRefs());
  }

  @NotNull
  @Override
  @SuppressWarnings("unchecked")
  public S deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads the name, properties, expression text and ancestor groups in the same order they were
    // written.
    return (S)new SqlTableStub(parentStub, elementType,
                                   dataStream.readName(), loadProperties(parentStub, dataStream), dataStream.readName(),
                                   readStringsArray(dataStream));
  }

  private static void writeStringsArray(@NotNull StubOutputStream dataStream, StringRef[][] refs) throws IOException {
    // A null outer array is written as a zero count, which readStringsArray turns back into null.
    // An empty array also reads back as null.
    if (refs == null) {
      dataStream.writeVarInt(0);
      return;
    }
    dataStream.writeVarInt(refs.length);
    for (StringRef[] ref : refs) {
      writeStrings(dataStream, ref);
    }
  }

  /**
   * Each name goes through writeName, so readStrings can read it back with readName as a
   * StringRef.
   */
  private static void writeStrings(@NotNull StubOutputStream dataStream, @NotNull StringRef[] refs) throws IOException {
    dataStream.writeVarInt(refs.length);
    for (StringRef ref : refs) {
      dataStream.writeName(ref.getString());
    }
  }

  @NotNull
  private static StringRef[] readStrings(@NotNull StubInputStream dataStream) throws IOException {
    int len = dataStream.readVarInt();
    // An empty group gets the shared empty array instead of a newly allocated one.
    if (len == 0) return StringRef.EMPTY_ARRAY;
    StringRef[] res = new StringRef[len];
    for (int i = 0; i < res.length; i++) {
      res[i] = dataStream.readName();
    }
    return res;
  }

  protected static @Nullable StringRef[][] readStringsArray(@NotNull StubInputStream dataStream) throws IOException {
    int len = dataStream.readVarInt();
    // Zero groups read back as null, not as an empty array, so users of the stub must handle null
    // ancestors.
    if (len == 0) return null;
    StringRef[][] res = new StringRef[len][];
    for (int i = 0; i < res.length; i++) {
      res[i] = readStrings(dataStream);
    }
    return res;
  }
}
