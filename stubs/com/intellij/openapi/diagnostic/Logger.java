// Stand-in for the IDE platform type Logger.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Writes to stderr, prefixed with the level and the category. */
public class Logger {
  private final String myCategory;

  protected Logger(@NotNull String category) {
    myCategory = category;
  }

  public static @NotNull Logger getInstance(@NotNull Class<?> cl) {
    // Uses the bare class name as the category; the platform's Logger prefixes it with "#".
    return getInstance(cl.getName());
  }

  public static @NotNull Logger getInstance(@NotNull String category) {
    return new Logger(category);
  }

  public void error(@NotNull String message) {
    log("ERROR", message, null);
  }

  public void error(@NotNull String message, Attachment @NotNull ... attachments) {
    error(message, null, attachments);
  }

  public void error(@NotNull String message, @Nullable Throwable t, Attachment @NotNull ... attachments) {
    log("ERROR", message, t);
    for (Attachment a : attachments) {
      System.err.println("--- " + a.getPath() + " ---\n" + a.getDisplayText());
    }
  }

  private void log(String level, String message, @Nullable Throwable t) {
    System.err.println(level + " [" + myCategory + "] " + message);
    if (t != null) t.printStackTrace();
  }
}
