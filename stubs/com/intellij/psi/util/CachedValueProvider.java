// Stand-in for the IDE platform type CachedValueProvider.
package com.intellij.psi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface CachedValueProvider<T> {
  @Nullable Result<T> compute();

  /** A computed value with the things whose change makes it stale. */
  final class Result<T> {
    private final T myValue;

    private Result(T value) {
      myValue = value;
    }

    // Values are never reused (see CachedValuesManager), so the dependencies are not kept.
    public static <T> @NotNull Result<T> create(T value, Object @NotNull ... dependencies) {
      return new Result<>(value);
    }

    public T getValue() {
      return myValue;
    }
  }
}
