// Stand-in for the IDE platform type StringRef.
package com.intellij.util.io;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringRef {
  public static final StringRef[] EMPTY_ARRAY = new StringRef[0];
  private final String myString;

  private StringRef(@NotNull String string) {
    myString = string;
  }

  @Contract("null -> null; !null -> !null")
  public static @Nullable StringRef fromString(@Nullable String string) {
    return string == null ? null : new StringRef(string);
  }

  public @NotNull String getString() {
    return myString;
  }

  @Override
  public String toString() {
    return myString;
  }
}
