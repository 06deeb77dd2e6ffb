// Stand-in for the IDE platform type Couple.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public final class Couple<T> extends Pair<T, T> {
  private static final Couple<?> EMPTY = new Couple<>(null, null);

  public Couple(T first, T second) {
    super(first, second);
  }

  @SuppressWarnings("unchecked")
  public static <T> @NotNull Couple<T> getEmpty() {
    return (Couple<T>)EMPTY;
  }
}
