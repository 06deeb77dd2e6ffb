/*
 * Punctuation and operator token types, each looked up in SqlTokenRegistry by a name string equal
 * to the field's name, plus the set of statement-separator tokens.
 */
package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.util.SqlTokenRegistry;

/** Punctuation and operator tokens. */
public interface SqlCommonTokens {
  /**
   * Interface fields are implicitly public static final and are filled once, when the interface is
   * initialized.
   */
  IElementType SQL_COMMA = SqlTokenRegistry.getTokenType("SQL_COMMA");
  IElementType SQL_DOT = SqlTokenRegistry.getTokenType("SQL_DOT");
  IElementType SQL_SEMICOLON = SqlTokenRegistry.getTokenType("SQL_SEMICOLON");
  IElementType SQL_COLON = SqlTokenRegistry.getTokenType("SQL_COLON");
  /**
   * The double colon is a token type of its own, separate from SQL_COLON.
   */
  IElementType SQL_DOUBLE_COLON = SqlTokenRegistry.getTokenType("SQL_DOUBLE_COLON");
  IElementType SQL_QUESTION = SqlTokenRegistry.getTokenType("SQL_QUESTION");
  /**
   * Parentheses, braces and brackets each come as a pair of distinct left and right types.
   */
  IElementType SQL_LEFT_PAREN = SqlTokenRegistry.getTokenType("SQL_LEFT_PAREN");
  IElementType SQL_RIGHT_PAREN = SqlTokenRegistry.getTokenType("SQL_RIGHT_PAREN");
  IElementType SQL_LEFT_BRACE = SqlTokenRegistry.getTokenType("SQL_LEFT_BRACE");
  IElementType SQL_RIGHT_BRACE = SqlTokenRegistry.getTokenType("SQL_RIGHT_BRACE");
  IElementType SQL_LEFT_BRACKET = SqlTokenRegistry.getTokenType("SQL_LEFT_BRACKET");
  IElementType SQL_RIGHT_BRACKET = SqlTokenRegistry.getTokenType("SQL_RIGHT_BRACKET");
  /** {@code <<} and {@code >>}, e.g. around a block label. */
  IElementType SQL_LEFT_ANGLES = SqlTokenRegistry.getTokenType("SQL_LEFT_ANGLES");
  /**
   * Pairs with SQL_LEFT_ANGLES.
   */
  IElementType SQL_RIGHT_ANGLES = SqlTokenRegistry.getTokenType("SQL_RIGHT_ANGLES");
  IElementType SQL_ASTERISK = SqlTokenRegistry.getTokenType("SQL_ASTERISK");
  IElementType SQL_PLUS = SqlTokenRegistry.getTokenType("SQL_PLUS");
  IElementType SQL_MINUS = SqlTokenRegistry.getTokenType("SQL_MINUS");
  IElementType SQL_DIV = SqlTokenRegistry.getTokenType("SQL_DIV");
  IElementType SQL_PERC = SqlTokenRegistry.getTokenType("SQL_PERC");
  IElementType SQL_CONCAT = SqlTokenRegistry.getTokenType("SQL_CONCAT");
  IElementType SQL_EQ = SqlTokenRegistry.getTokenType("SQL_EQ");
  IElementType SQL_NE = SqlTokenRegistry.getTokenType("SQL_NE");
  IElementType SQL_LT = SqlTokenRegistry.getTokenType("SQL_LT");
  IElementType SQL_LE = SqlTokenRegistry.getTokenType("SQL_LE");
  IElementType SQL_GT = SqlTokenRegistry.getTokenType("SQL_GT");
  IElementType SQL_GE = SqlTokenRegistry.getTokenType("SQL_GE");
  /**
   * Assignment is a different type from SQL_EQ, so a comparison against SQL_EQ does not match it.
   */
  IElementType SQL_ASSIGN = SqlTokenRegistry.getTokenType("SQL_ASSIGN");

  /**
   * The semicolon is the only token in this set.
   */
  TokenSet STATEMENT_SEPARATORS = TokenSet.create(SQL_SEMICOLON);
}
