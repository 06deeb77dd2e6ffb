package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.util.SqlTokenRegistry;

/** Identifiers, literals, comments and the other lexical tokens. */
public interface SqlTokens {
  /**
   * Each constant is looked up by name in SqlTokenRegistry, so the string must match the registry
   * key exactly.
   */
  IElementType SQL_IDENT = SqlTokenRegistry.getTokenType("SQL_IDENT");
  /** A delimited identifier: {@code "name"}, {@code `name`} or {@code [name]}. */
  IElementType SQL_IDENT_DELIMITED = SqlTokenRegistry.getTokenType("SQL_IDENT_DELIMITED");
  IElementType SQL_STRING_TOKEN = SqlTokenRegistry.getTokenType("SQL_STRING_TOKEN");
  IElementType SQL_INTEGER_TOKEN = SqlTokenRegistry.getTokenType("SQL_INTEGER_TOKEN");
  IElementType SQL_FLOAT_TOKEN = SqlTokenRegistry.getTokenType("SQL_FLOAT_TOKEN");
  /** A named or positional parameter: {@code :name}, {@code ?}, {@code $1}. */
  IElementType SQL_PARAMETER_TOKEN = SqlTokenRegistry.getTokenType("SQL_PARAMETER_TOKEN");
  /**
   * A comment that runs to the end of the line.
   */
  IElementType SQL_LINE_COMMENT = SqlTokenRegistry.getTokenType("SQL_LINE_COMMENT");
  /**
   * A comment enclosed in start and end delimiters.
   */
  IElementType SQL_BLOCK_COMMENT = SqlTokenRegistry.getTokenType("SQL_BLOCK_COMMENT");
  /**
   * Opening and closing halves of a custom quote pair.
   */
  IElementType SQL_CUSTOM_LQUOTE = SqlTokenRegistry.getTokenType("SQL_CUSTOM_LQUOTE");
  IElementType SQL_CUSTOM_RQUOTE = SqlTokenRegistry.getTokenType("SQL_CUSTOM_RQUOTE");
  /**
   * The same pair of halves, used for parameters.
   */
  IElementType SQL_CUSTOM_PARAM_LQUOTE = SqlTokenRegistry.getTokenType("SQL_CUSTOM_PARAM_LQUOTE");
  IElementType SQL_CUSTOM_PARAM_RQUOTE = SqlTokenRegistry.getTokenType("SQL_CUSTOM_PARAM_RQUOTE");
}
