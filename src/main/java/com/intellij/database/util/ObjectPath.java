package com.intellij.database.util;

import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

/** Where an object sits in a model: its kind and name, under the path of its parent. */
public final class ObjectPath {
  public final @Nullable ObjectPath parent;
  public final @NotNull ObjectKind kind;
  public final @NotNull String name;
  public final boolean quoted;

  public ObjectPath(@Nullable ObjectPath parent, @NotNull ObjectKind kind, @NotNull String name, boolean quoted) {
    this.parent = parent;
    this.kind = kind;
    this.name = name;
    this.quoted = quoted;
  }

  /** The nearest part of the kind: this one (unless {@code strict}) or one of its parents. */
  public @Nullable ObjectPath findParent(@NotNull ObjectKind kind, boolean strict) {
    // With strict the search starts at the parent, so this part itself is never returned.
    for (ObjectPath p = strict ? parent : this; p != null; p = p.parent) {
      if (p.kind == kind) return p;
    }
    return null;
  }

  /** Folds the parts from the top one down to this one. */
  public <T> T reduce(T initial, @NotNull BiFunction<T, ObjectPath, T> fun) {
    T result = initial;
    for (ObjectPath p : parts()) result = fun.apply(result, p);
    return result;
  }

  /** This path with the kind and name of {@code part} added below it. */
  public @NotNull ObjectPath appendPart(@NotNull ObjectPath part) {
    // Only the kind, name and quoting of part are taken; the parents of part are dropped.
    return new ObjectPath(this, part.kind, part.name, part.quoted);
  }

  public @NotNull String getDisplayName() {
    StringBuilder sb = new StringBuilder(kind.name()).append(' ');
    List<ObjectPath> parts = parts();
    for (int i = 0; i < parts.size(); i++) {
      // Quoted names are wrapped in double quotes. The text is the kind's name, a space, then the
      // parts from the top, e.g. public."Order".
      sb.append(i == 0 ? "" : ".").append(parts.get(i).quoted ? "\"" + parts.get(i).name + "\"" : parts.get(i).name);
    }
    return sb.toString();
  }

  private @NotNull List<ObjectPath> parts() {
    List<ObjectPath> parts = new ArrayList<>();
    // Inserting at the front puts the top part first: for a path a.b.c the list is [a, b, c].
    for (ObjectPath p = this; p != null; p = p.parent) parts.add(0, p);
    return parts;
  }

  @Override
  public boolean equals(Object o) {
    // Equal paths need the same kind, name and quoting in every part, compared up to the top.
    return this == o || o instanceof ObjectPath p && kind == p.kind && quoted == p.quoted && name.equals(p.name) && Objects.equals(parent, p.parent);
  }

  @Override
  public int hashCode() {
    // The quoted flag is left out of the hash, which is harmless: equal paths still hash alike,
    // since equality asks for more.
    return Objects.hash(parent, kind, name);
  }

  @Override
  public String toString() { return getDisplayName(); }
}
