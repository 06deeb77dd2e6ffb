package com.intellij.sql.dialects;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.TreePattern;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.impl.SqlImplUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SqlImportBuilder {
  public static final SqlImportBuilder INSTANCE = new SqlImportBuilder();

  /** What a file sees before any USE statement: the dialect's default imports for its first data source. */
  public static @NotNull TreePattern getDefaultInitialPattern(@NotNull SqlFile file) {
    List<DbDataSource> dataSources = SqlImplUtil.getDataSources(file);
    // With no data sources, null is passed to getDefaultImports.
    return SqlImplUtil.getSqlDialectSafe(file).getDefaultImports(dataSources.isEmpty() ? null : dataSources.get(0));
  }
}
