// Stand-in for the IDE platform type IOUtil.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class IOUtil {
  private IOUtil() {
  }

  /**
   * Four-byte size and writeUTF strings, unlike the platform's compact encoding.
   */
  public static void writeStringList(@NotNull DataOutput out, @NotNull Collection<String> list) throws IOException {
    out.writeInt(list.size());
    for (String s : list) out.writeUTF(s);
  }

  public static @NotNull List<String> readStringList(@NotNull DataInput in) throws IOException {
    int size = in.readInt();
    List<String> list = new ArrayList<>(size);
    for (int i = 0; i < size; i++) list.add(in.readUTF());
    return list;
  }
}
