package com.intellij.database.console;

import com.intellij.database.util.SearchPath;
import org.jetbrains.annotations.Nullable;

/** A database console: an SQL editor attached to a live session. */
public interface JdbcConsoleCore {
  /**
   * Null when the console has no search path.
   */
  @Nullable SearchPath getSearchPath();
}
