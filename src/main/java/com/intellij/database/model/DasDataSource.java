/*
 * A data source has a name, unique id, model and DBMS, all non-null, and a version that may be
 * null.
 */
package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasDataSource {
  @NotNull String getName();

  @NotNull String getUniqueId();

  @NotNull DasModel getModel();

  @NotNull Dbms getDbms();

  @Nullable Version getVersion();
}
