// Stand-in for the IDE platform type StubOutputStream.
package com.intellij.psi.stubs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Names go through a table built while writing: 0 is null, a new name is its next id followed by its text, a known one its id. */
public class StubOutputStream extends DataOutputStream {
  private final Map<String, Integer> myNames = new HashMap<>();

  public StubOutputStream(@NotNull OutputStream out) {
    super(out);
  }

  public void writeName(@Nullable String name) throws IOException {
    if (name == null) {
      writeVarInt(0);
      return;
    }
    Integer id = myNames.get(name);
    if (id != null) {
      writeVarInt(id);
      return;
    }
    myNames.put(name, myNames.size() + 1);
    writeVarInt(myNames.size());
    writeUTFFast(name);
  }

  public void writeUTFFast(@NotNull String s) throws IOException {
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    writeVarInt(bytes.length);
    write(bytes);
  }

  public void writeVarInt(int value) throws IOException {
    while ((value & ~0x7F) != 0) {
      writeByte((value & 0x7F) | 0x80);
      value >>>= 7;
    }
    writeByte(value);
  }
}
