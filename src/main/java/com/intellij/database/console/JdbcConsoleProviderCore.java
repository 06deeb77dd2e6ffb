package com.intellij.database.console;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public final class JdbcConsoleProviderCore {
  private JdbcConsoleProviderCore() {
  }

  /** The open console of the file; files here are scripts, never consoles. */
  public static @Nullable JdbcConsoleCore getValidConsole(@Nullable Project project, @Nullable VirtualFile file) {
    // Always null, for null arguments too, so no file is ever treated as a console.
    return null;
  }
}
