/*
 * Caches one NamingService per DBMS, built on first request from the table-name casing of that
 * DBMS's dialect and the identifier quote characters it accepts.
 */
package com.intellij.database.script.generator;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DbImplUtilCore;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NamingServices {
  private static final Map<Dbms, NamingService> ourServices = new ConcurrentHashMap<>();

  private NamingServices() {
  }

  public static @NotNull NamingService getNamingService(@NotNull Dbms dbms) {
    // UNKNOWN accepts double quote, backtick and bracket; any DBMS not matched earlier gets the
    // double quote only.
    return ourServices.computeIfAbsent(dbms, d -> new NamingService(
      DbImplUtilCore.getDatabaseDialect(d).getCasing(ObjectKind.TABLE, null),
      d.in(Dbms.MYSQL_LIKE) || d.isHive() || d.isBigQuery() ? "`" :
      d.isTransactSql() ? "[\"" :
      d == Dbms.UNKNOWN ? "\"`[" : "\""));
  }
}
