// Stand-in for the IDE platform type StubInputStream.
package com.intellij.psi.stubs;

import com.intellij.util.io.StringRef;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Reads what {@link StubOutputStream} writes, rebuilding its name table on the way. */
public class StubInputStream extends DataInputStream {
  private final List<String> myNames = new ArrayList<>();

  public StubInputStream(@NotNull InputStream in) {
    super(in);
  }

  public @Nullable StringRef readName() throws IOException {
    return StringRef.fromString(readNameString());
  }

  public @Nullable String readNameString() throws IOException {
    int id = readVarInt();
    if (id == 0) return null;
    if (id == myNames.size() + 1) myNames.add(readUTFFast());
    else if (id > myNames.size()) throw new IOException("Bad name id " + id);
    return myNames.get(id - 1);
  }

  public @NotNull String readUTFFast() throws IOException {
    byte[] bytes = new byte[readVarInt()];
    readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public int readVarInt() throws IOException {
    int value = 0;
    for (int shift = 0; ; shift += 7) {
      int b = readUnsignedByte();
      value |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) return value;
    }
  }
}
