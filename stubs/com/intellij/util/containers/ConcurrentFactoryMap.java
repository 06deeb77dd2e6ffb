// Stand-in for the IDE platform type ConcurrentFactoryMap.
package com.intellij.util.containers;

import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

/** A concurrent map whose missing values are computed by the factory on first get. */
public final class ConcurrentFactoryMap {
  private ConcurrentFactoryMap() {
  }

  // The values live in the returned map itself; mapCreator's choice of reference strength is not modelled.
  public static <K, V> @NotNull ConcurrentMap<K, V> create(@NotNull Function<? super K, ? extends V> computeValue,
                                                           @NotNull Supplier<? extends ConcurrentMap<K, V>> mapCreator) {
    return new ConcurrentHashMap<>() {
      @Override
      @SuppressWarnings("unchecked")
      public V get(Object key) {
        // A null result is not stored, so it is computed again on every get, unlike the platform
        // map, which caches it.
        return computeIfAbsent((K)key, computeValue::fun);
      }
    };
  }
}
