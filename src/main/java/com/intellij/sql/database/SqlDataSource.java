package com.intellij.sql.database;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.sql.psi.SqlFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A data source defined by SQL files, possibly over a parent data source. */
public interface SqlDataSource extends DasDataSource {
  /**
   * Null when the source has no parent, as in SqlDataSourceImpl.
   */
  @Nullable DbDataSource getParentDataSource();

  @NotNull List<SqlFile> getSqlFiles();
}
