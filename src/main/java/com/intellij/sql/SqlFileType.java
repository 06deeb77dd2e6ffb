/*
 * Defines the single SQL file type, reached through INSTANCE. Files with the sql extension are
 * read in the default SQL dialect and are shown with the SQL script icon and a localized
 * description.
 */
package com.intellij.sql;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.sql.dialects.SqlDialectImplUtilCore;

import icons.DatabaseIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/** {@code .sql} files, read in the default dialect. */
public final class SqlFileType extends LanguageFileType {
  public static final SqlFileType INSTANCE = new SqlFileType();

  private SqlFileType() {
    super(SqlDialectImplUtilCore.getDefaultSqlDialect());
  }

  @Override
  public @NotNull String getName() {
    return "SQL";
  }

  @Override
  public @NotNull String getDescription() {
    return SqlBundle.message("filetype.sql.description");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "sql";
  }

  @Override
  public Icon getIcon() {
    return DatabaseIcons.SqlScript;
  }
}
