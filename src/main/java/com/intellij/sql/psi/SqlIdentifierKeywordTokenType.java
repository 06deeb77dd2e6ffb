/*
 * Pairs an identifier token type with the keyword it stands for; instances come only from the
 * registry lookup in of, since the constructor is private.
 */
package com.intellij.sql.psi;

import com.intellij.sql.util.SqlTokenRegistry;

import org.jetbrains.annotations.NotNull;

/** A keyword token that the parser took as an identifier; it remembers the keyword. */
public class SqlIdentifierKeywordTokenType extends SqlElementType {
  private final SqlKeywordTokenType myKeyword;

  private SqlIdentifierKeywordTokenType(@NotNull String debugName, @NotNull SqlKeywordTokenType keyword) {
    super(debugName);
    myKeyword = keyword;
  }

  public static @NotNull SqlIdentifierKeywordTokenType of(@NotNull SqlKeywordTokenType keyword) {
    // The name is the keyword's debug name plus _AS_IDENT, e.g. SQL_SELECT becomes
    // SQL_SELECT_AS_IDENT; the lambda builds the instance for that name.
    return (SqlIdentifierKeywordTokenType)SqlTokenRegistry.getTokenType(
      keyword + "_AS_IDENT", name -> new SqlIdentifierKeywordTokenType(name, keyword));
  }

  public @NotNull SqlKeywordTokenType getKeyword() {
    return myKeyword;
  }
}
