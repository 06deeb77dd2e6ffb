// Stand-in for the IDE platform type ResolveState.
package com.intellij.psi;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

/** Immutable key-value state passed down a resolve walk; put returns a new state. */
public final class ResolveState {
  private static final ResolveState ourInitial = new ResolveState(Map.of());
  private final Map<Key<?>, Object> myValues;

  private ResolveState(@NotNull Map<Key<?>, Object> values) {
    myValues = values;
  }

  public static @NotNull ResolveState initial() {
    return ourInitial;
  }

  @SuppressWarnings("unchecked")
  public <T> @Nullable T get(@NotNull Key<T> key) {
    return (T)myValues.get(key);
  }

  public <T> @NotNull ResolveState put(@NotNull Key<T> key, @Nullable T value) {
    Map<Key<?>, Object> values = new HashMap<>(myValues);
    if (value == null) values.remove(key);
    else values.put(key, value);
    return new ResolveState(values);
  }

  @Override
  public String toString() {
    return "ResolveState" + myValues;
  }
}
