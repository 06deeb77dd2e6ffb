/*
 * Stores one SqlCodeStyleSettings object per project in the project's user data and hands it out.
 */
package com.intellij.sql.formatter.settings;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.sql.dialects.SqlLanguageDialect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlCodeStyles {
  private static final Key<SqlCodeStyleSettings> SETTINGS = Key.create("sql.code.style.settings");

  private SqlCodeStyles() {
  }

  /** The project's SQL code style; one set for all dialects. */
  public static @NotNull SqlCodeStyleSettings getSqlSettings(@Nullable Project project, @Nullable SqlLanguageDialect dialect) {
    // With no project, each call returns a fresh default object, so changes made to it are not
    // kept.
    if (project == null) return new SqlCodeStyleSettings();
    SqlCodeStyleSettings settings = project.getUserData(SETTINGS);
    // Made on the first request; later calls for the same project get the same object.
    if (settings == null) project.putUserData(SETTINGS, settings = new SqlCodeStyleSettings());
    return settings;
  }
}
