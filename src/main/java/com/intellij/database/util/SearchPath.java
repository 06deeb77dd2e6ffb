/*
 * Holds an immutable, ordered list of namespace paths. getElements lets callers treat a missing
 * search path as an empty one.
 */
package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/** The namespaces a session looks names up in, in order. */
public final class SearchPath {
  public final @NotNull List<ObjectPath> elements;

  public SearchPath(@NotNull List<ObjectPath> elements) {
    // List.copyOf takes a snapshot, so later changes to the caller's list don't show here.
    this.elements = List.copyOf(elements);
  }

  public static @NotNull List<ObjectPath> getElements(@Nullable SearchPath path) {
    return path == null ? Collections.emptyList() : path.elements;
  }
}
