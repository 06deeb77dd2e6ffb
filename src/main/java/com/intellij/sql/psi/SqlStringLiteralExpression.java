package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;

/**
 * For 'it''s', getValue returns it's rather than the quoted source text.
 */
public interface SqlStringLiteralExpression extends SqlExpression {
  /** The text between the quotes, escapes undone. */
  @NotNull String getValue();
}
