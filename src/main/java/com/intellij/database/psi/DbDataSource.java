/*
 * PSI view of a data source, also serving as the DasDataSource it wraps, which getDelegate
 * returns.
 */
package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A data source as PSI: the top of its model's objects. */
public interface DbDataSource extends DbElement, DasDataSource {
  @Override
  @NotNull DasDataSource getDelegate();

  @Override
  @NotNull Dbms getDbms();

  @NotNull DatabaseVersion getDatabaseVersion();

  /**
   * Holds the server version as text, null when the version is unknown.
   */
  final class DatabaseVersion {
    public final @Nullable String version;

    public DatabaseVersion(@Nullable String version) {
      this.version = version;
    }
  }
}
