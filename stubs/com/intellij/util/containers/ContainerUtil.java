// Stand-in for the IDE platform type ContainerUtil.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T> @NotNull List<T> emptyList() {
    return Collections.emptyList();
  }

  public static boolean isEmpty(@Nullable Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static <T> @Nullable T getFirstItem(@Nullable Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  public static <T> void addIfNotNull(@NotNull Collection<? super T> result, @Nullable T element) {
    if (element != null) result.add(element);
  }

  public static <K, V> void putIfNotNull(K key, @Nullable V value, @NotNull Map<? super K, ? super V> result) {
    if (value != null) result.put(key, value);
  }

  public static <T> boolean process(@NotNull Iterable<? extends T> iterable, @NotNull Processor<? super T> processor) {
    for (T t : iterable) {
      if (!processor.process(t)) return false;
    }
    return true;
  }

  public static <T> boolean exists(@NotNull Iterable<? extends T> iterable, @NotNull Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return true;
    }
    return false;
  }

  public static <T> int indexOf(@NotNull List<? extends T> list, @NotNull Condition<? super T> condition) {
    for (int i = 0; i < list.size(); i++) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

  public static <T, V> @NotNull List<V> map(@NotNull Iterable<? extends T> iterable, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.add(mapping.fun(t));
    return result;
  }

  public static <T, V> @NotNull List<V> mapNotNull(T @NotNull [] array, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : array) addIfNotNull(result, mapping.fun(t));
    return result;
  }

  public static <T, V> @NotNull List<V> flatMap(@NotNull Iterable<? extends T> iterable,
                                                @NotNull Function<? super T, ? extends List<? extends V>> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.addAll(mapping.fun(t));
    return result;
  }

  public static <T> @NotNull ArrayList<T> newArrayList(@NotNull Iterable<? extends T> iterable) {
    ArrayList<T> result = new ArrayList<>();
    for (T t : iterable) result.add(t);
    return result;
  }

  public static <T> @NotNull List<T> reverse(@NotNull List<? extends T> list) {
    List<T> result = new ArrayList<>(list);
    Collections.reverse(result);
    return result;
  }

  /**
   * Copies the list at call time, unlike the platform's lazy backward view, so later changes to
   * the list are not seen.
   */
  public static <T> @NotNull Iterable<T> iterateBackward(@NotNull List<? extends T> list) {
    return reverse(list);
  }

  // Values are held strongly: the maps here are per-run caches.
  public static <K, V> @NotNull ConcurrentMap<K, V> createConcurrentSoftValueMap() {
    return new ConcurrentHashMap<>();
  }
}
