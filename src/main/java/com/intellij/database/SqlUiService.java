package com.intellij.database;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class SqlUiService {
  private static final SqlUiService INSTANCE = new SqlUiService();

  /**
   * There is one shared instance, and the project plays no part in naming.
   */
  public static @NotNull SqlUiService getInstance() { return INSTANCE; }

  /** How a file is named to the user: its file name. */
  public @NotNull String getPresentableNameForUi(@NotNull Project project, @NotNull VirtualFile file) {
    return file.getName();
  }
}
