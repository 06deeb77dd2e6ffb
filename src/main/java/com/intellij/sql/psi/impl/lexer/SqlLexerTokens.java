/*
 * Gives the lexer and parser one shared set of short names for token types. Most are aliases of
 * constants in SqlTokens and SqlCommonTokens, two are fetched from SqlTokenRegistry by name, and
 * bad characters use the platform's TokenType. Keyword token types come from the same registry:
 * findKeyword looks a word up, and keyword gets the type for a word. The static initializer passes
 * a fixed list of extra words to getKeyword when the class is first used. The class holds only
 * static members and cannot be instantiated.
 */
package com.intellij.sql.psi.impl.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.util.SqlTokenRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The tokens the lexer emits, named once for the lexer and parser. */
public final class SqlLexerTokens {
  /**
   * Each alias is the source constant itself, not a copy, so testing a token against IDENT and
   * testing it against SqlTokens.SQL_IDENT give the same answer.
   */
  public static final IElementType IDENT = SqlTokens.SQL_IDENT;
  public static final IElementType QUOTED_IDENT = SqlTokens.SQL_IDENT_DELIMITED;
  public static final IElementType STRING = SqlTokens.SQL_STRING_TOKEN;
  public static final IElementType INTEGER = SqlTokens.SQL_INTEGER_TOKEN;
  public static final IElementType FLOAT = SqlTokens.SQL_FLOAT_TOKEN;
  public static final IElementType PARAMETER = SqlTokens.SQL_PARAMETER_TOKEN;
  public static final IElementType LINE_COMMENT = SqlTokens.SQL_LINE_COMMENT;
  public static final IElementType BLOCK_COMMENT = SqlTokens.SQL_BLOCK_COMMENT;
  public static final IElementType COMMA = SqlCommonTokens.SQL_COMMA;
  public static final IElementType DOT = SqlCommonTokens.SQL_DOT;
  public static final IElementType SEMICOLON = SqlCommonTokens.SQL_SEMICOLON;
  public static final IElementType COLON = SqlCommonTokens.SQL_COLON;
  public static final IElementType DOUBLE_COLON = SqlCommonTokens.SQL_DOUBLE_COLON;
  public static final IElementType ASSIGN = SqlCommonTokens.SQL_ASSIGN;
  public static final IElementType LEFT_PAREN = SqlCommonTokens.SQL_LEFT_PAREN;
  public static final IElementType RIGHT_PAREN = SqlCommonTokens.SQL_RIGHT_PAREN;
  public static final IElementType LEFT_BRACKET = SqlCommonTokens.SQL_LEFT_BRACKET;
  public static final IElementType RIGHT_BRACKET = SqlCommonTokens.SQL_RIGHT_BRACKET;
  public static final IElementType LEFT_BRACE = SqlCommonTokens.SQL_LEFT_BRACE;
  public static final IElementType RIGHT_BRACE = SqlCommonTokens.SQL_RIGHT_BRACE;
  public static final IElementType ASTERISK = SqlCommonTokens.SQL_ASTERISK;
  public static final IElementType PLUS = SqlCommonTokens.SQL_PLUS;
  public static final IElementType MINUS = SqlCommonTokens.SQL_MINUS;
  public static final IElementType DIV = SqlCommonTokens.SQL_DIV;
  public static final IElementType PERCENT = SqlCommonTokens.SQL_PERC;
  public static final IElementType CONCAT = SqlCommonTokens.SQL_CONCAT;
  public static final IElementType EQ = SqlCommonTokens.SQL_EQ;
  public static final IElementType NE = SqlCommonTokens.SQL_NE;
  public static final IElementType LT = SqlCommonTokens.SQL_LT;
  public static final IElementType LE = SqlCommonTokens.SQL_LE;
  public static final IElementType GT = SqlCommonTokens.SQL_GT;
  public static final IElementType GE = SqlCommonTokens.SQL_GE;
  public static final IElementType QUESTION = SqlCommonTokens.SQL_QUESTION;
  /** Not among the common tokens: {@code |} (pattern alternation) and {@code =>} (named argument). */
  public static final IElementType BAR = SqlTokenRegistry.getTokenType("SQL_BAR");
  public static final IElementType ARROW = SqlTokenRegistry.getTokenType("SQL_ARROW");
  /**
   * The platform's token type for characters that no token matches.
   */
  public static final IElementType BAD_CHARACTER = TokenType.BAD_CHARACTER;

  /** Keywords the parser reads besides those of {@code SqlCommonKeywords}. */
  private static final String[] EXTRA_KEYWORDS = {
    "commit", "rollback", "transaction", "work", "elsif", "loop", "while", "exit", "authorization", "without",
    "precision", "varying", "character", "double", "exec", "immediate", "constant", "action", "no", "by", "in", "out", "inout",
    "some", "filter", "range", "preceding", "following", "unbounded", "current", "enum", "local", "global"
  };

  static {
    // The returned types are discarded. The loop calls getKeyword for these words only for its
    // effect on the registry, and it runs once, when the class is initialized.
    for (String keyword : EXTRA_KEYWORDS) SqlTokenRegistry.getKeyword(keyword);
  }

  private SqlLexerTokens() {
  }

  /**
   * Returns null when the registry holds no type for the text; it only looks the word up.
   */
  public static @Nullable IElementType findKeyword(@NotNull String text) {
    return SqlTokenRegistry.findTokenType(text);
  }

  /**
   * Gives a non-null type for the word. The parser compares the result by identity, as in
   * b.lookAhead(1) == keyword("update") when it checks for FOR UPDATE.
   */
  public static @NotNull IElementType keyword(@NotNull String text) {
    return SqlTokenRegistry.getKeyword(text);
  }
}
