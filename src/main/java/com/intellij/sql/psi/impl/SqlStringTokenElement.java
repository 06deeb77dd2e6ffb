/*
 * Strips one pair of matching quotes or square brackets from a token's text and turns each doubled
 * closing character inside into one; any other text comes back unchanged.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

/** The text of string and identifier tokens without their quotes. */
public final class SqlStringTokenElement {
  private SqlStringTokenElement() {
  }

  public static @NotNull String getTokenText(@NotNull ASTNode node) {
    String text = node.getText();
    if (text.length() < 2 || "\"'`[".indexOf(text.charAt(0)) < 0) return text;
    char close = text.charAt(0) == '[' ? ']' : text.charAt(0);
    if (text.charAt(text.length() - 1) != close) return text;
    // Example: 'it''s' gives it's, and [a]]b] gives a]b.
    return text.substring(1, text.length() - 1).replace(String.valueOf(close) + close, String.valueOf(close));
  }
}
