/*
 * Text attribute keys for SQL commas, numbers, identifiers and bad characters, each created by its
 * external name. The class holds only these constants and cannot be instantiated.
 */
package com.intellij.sql.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public final class SqlColors {
  public static final TextAttributesKey SQL_COMMA = createTextAttributesKey("SQL_COMMA");
  public static final TextAttributesKey SQL_NUMBER = createTextAttributesKey("SQL_NUMBER");
  public static final TextAttributesKey SQL_IDENT = createTextAttributesKey("SQL_IDENT");
  public static final TextAttributesKey SQL_BAD_CHARACTER = createTextAttributesKey("SQL_BAD_CHARACTER");

  private SqlColors() {
  }
}
