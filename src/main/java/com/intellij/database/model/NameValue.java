/*
 * An immutable pair of a non-null name and a value that may be null, both fixed at construction
 * and only readable afterwards.
 */
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NameValue {
  private final String myName;
  private final String myValue;

  public NameValue(@NotNull String name, @Nullable String value) {
    myName = name;
    myValue = value;
  }

  public @NotNull String getName() { return myName; }

  public @Nullable String getValue() { return myValue; }
}
