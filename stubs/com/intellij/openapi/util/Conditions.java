// Stand-in for the IDE platform type Conditions.
package com.intellij.openapi.util;

import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class Conditions {
  private Conditions() {
  }

  public static <T> @NotNull Condition<T> alwaysTrue() {
    return t -> true;
  }

  public static <T> @NotNull Condition<T> alwaysFalse() {
    return t -> false;
  }

  public static <T> @NotNull Condition<T> notNull() {
    return Objects::nonNull;
  }

  public static <T> @NotNull Condition<T> is(T option) {
    return t -> t == option;
  }

  public static <T> @NotNull Condition<T> equalTo(Object option) {
    return t -> Objects.equals(t, option);
  }

  public static <T> @NotNull Condition<T> notEqualTo(Object option) {
    return t -> !Objects.equals(t, option);
  }

  public static <T> @NotNull Condition<T> notInstanceOf(@NotNull Class<?> clazz) {
    return t -> !clazz.isInstance(t);
  }

  public static <T> @NotNull Condition<T> or(@NotNull Condition<? super T> c1, @NotNull Condition<? super T> c2) {
    return t -> c1.value(t) || c2.value(t);
  }

  public static <A, B> @NotNull Condition<A> compose(@NotNull Function<? super A, B> fun, @NotNull Condition<? super B> condition) {
    return t -> condition.value(fun.fun(t));
  }
}
