/*
 * Caches one DasTypeSystemBase per DBMS, created on first request;
 * ConcurrentHashMap.computeIfAbsent runs the constructor at most once per key, so concurrent
 * callers share one instance.
 */
package com.intellij.database.types;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DasTypeSystems {
  private static final Map<Dbms, DasTypeSystemBase> ourSystems = new ConcurrentHashMap<>();

  private DasTypeSystems() {
  }

  public static @NotNull DasTypeSystemBase getTypeSystem(@NotNull Dbms dbms) {
    return ourSystems.computeIfAbsent(dbms, DasTypeSystemBase::new);
  }
}
