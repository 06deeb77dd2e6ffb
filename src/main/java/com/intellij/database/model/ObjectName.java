/*
 * An immutable pair: the text of an identifier and whether it was written quoted. Both factories
 * return null for a null name. Equality and hashing include the quoted flag, so plain x and quoted
 * x are different names.
 */
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class ObjectName {
  public final @NotNull String name;
  public final boolean quoted;

  private ObjectName(@NotNull String name, boolean quoted) {
    this.name = name;
    this.quoted = quoted;
  }

  public static @Nullable ObjectName plain(@Nullable String name) {
    return name == null ? null : new ObjectName(name, false);
  }

  public static @Nullable ObjectName quoted(@Nullable String name) {
    return name == null ? null : new ObjectName(name, true);
  }

  @Override
  public boolean equals(Object o) {
    // Compares case-sensitively, so names that differ only in case are unequal.
    return o instanceof ObjectName n && n.quoted == quoted && n.name.equals(name);
  }

  @Override
  public int hashCode() { return Objects.hash(name, quoted); }

  @Override
  public String toString() { return quoted ? "\"" + name + "\"" : name; }
}
