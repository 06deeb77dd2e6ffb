package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlNameElement extends SqlElement {
  /**
   * The name as written; it may differ from getNormalizedText in quotes and case.
   */
  @Nullable String getName();

  /** The name as the database stores it: unquoted, case folded as the dialect does. */
  @Nullable String getNormalizedText();

  boolean isQuotedIdentifier();
}
