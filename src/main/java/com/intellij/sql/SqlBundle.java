/*
 * Looks up localized SQL messages by key in the messages.SqlBundle resource bundle and fills in
 * MessageFormat placeholders when parameters are given.
 */
package com.intellij.sql;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class SqlBundle {
  private static final @NonNls String BUNDLE = "messages.SqlBundle";

  private SqlBundle() {
  }

  public static @NotNull String message(@NotNull @NonNls String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    // With no parameters the text is returned unformatted, so apostrophes and braces in it stay
    // literal.
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
