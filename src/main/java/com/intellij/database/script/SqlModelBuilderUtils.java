package com.intellij.database.script;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

public final class SqlModelBuilderUtils {
  private static final Logger LOG = Logger.getInstance(SqlModelBuilderUtils.class);

  private SqlModelBuilderUtils() {
  }

  /** Reports a model-building problem that should not happen with a consistent meta model. */
  public static void hardWarning(@NotNull String message) {
    // Reported at error level, not as a warning, despite the method's name.
    LOG.error(message);
  }
}
