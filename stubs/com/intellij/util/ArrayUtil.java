// Stand-in for the IDE platform type ArrayUtil.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class ArrayUtil {
  private ArrayUtil() {
  }

  @SafeVarargs
  public static <T> boolean contains(@Nullable T o, T @NotNull ... objects) {
    for (T t : objects) {
      if (Objects.equals(o, t)) return true;
    }
    return false;
  }
}
