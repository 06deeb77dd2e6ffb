package com.intellij.sql.formatter.model;

import com.intellij.formatting.Spacing;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the settings shared by all blocks of one run and makes their spacings.
 */
public final class SqlFormattingContext {
  public final @NotNull SqlCodeStyleSettings sql;

  public SqlFormattingContext(@NotNull SqlCodeStyleSettings sql) {
    this.sql = sql;
  }

  public @NotNull Spacing makeNoSpace(boolean keepLineBreaks) {
    // No space at all. keepLineBreaks decides whether an existing line break survives, and blank
    // lines never do.
    return Spacing.createSpacing(0, 0, 0, keepLineBreaks, 0);
  }

  /** One space, or the line break already there when line breaks are kept. */
  public @NotNull Spacing makeAutoSpacing(boolean keepLineBreaks) {
    return Spacing.createSpacing(1, 1, 0, keepLineBreaks, 0);
  }
}
