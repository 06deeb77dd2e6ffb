/*
 * Wraps a map of named values, holding the given map itself rather than a copy, and records each
 * name whose lookup found a value.
 */
package com.intellij.database.model.serialization;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Hands out stored property values by name and remembers which names were taken. */
public class PropertiesTracker<T> {
  private final Map<String, T> myProperties;
  private final Set<String> myConsumed = new LinkedHashSet<>();

  public PropertiesTracker(@NotNull Map<String, T> properties) {
    myProperties = properties;
  }

  public @Nullable T consume(@NotNull String name) {
    T value = myProperties.get(name);
    // Names missing from the map, or mapped to null, are not recorded; a name consumed twice is
    // kept once, in first-use order.
    if (value != null) myConsumed.add(name);
    return value;
  }

  /**
   * Returns the live set, so later consume calls show up in it.
   */
  public @NotNull Iterable<String> getConsumed() {
    return myConsumed;
  }
}
