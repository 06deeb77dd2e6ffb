/*
 * Plain mutable fields hold the SQL style options, and the getters map the keyword-case code to a
 * Case.
 */
package com.intellij.sql.formatter.settings;

import com.intellij.database.util.Case;
import org.jetbrains.annotations.NotNull;

/** Code style of SQL: the numeric codes are AS_IS=0, ADD=1, REMOVE=2; EL_COMMA_1ST=1, EL_COMMA_LAST=2; TO_LOWER=1, TO_UPPER=2, TO_TITLE=5. */
public class SqlCodeStyleSettings {
  public int KEYWORD_CASE = 0;
  public int QUOTE_IDENTIFIER = 0;
  public boolean ORIGINAL_CASE = false;
  public int SELECT_USE_AS_WORD = 0;
  public int SELECT_EL_COMMA = -1;
  public int QUERY_EL_COMMA = 0;
  public int TABLE_ALTER_INSTRUCTION_WRAP = 0;
  public boolean TABLE_ALTER_INSTRUCTION_INDENT = false;
  public boolean TABLE_ALTER_INSTRUCTION_ALIGN = false;
  public boolean TABLE_TYPES_ALIGN = false;
  public boolean TABLE_NULLABILITIES_ALIGN = false;
  public boolean TABLE_DEFAULTS_ALIGN = false;

  /**
   * A single double-quote character, whatever the fields hold.
   */
  public @NotNull String getQuotesPriority() {
    return "\"";
  }

  public @NotNull Case getKeywordCase() {
    return toCase(KEYWORD_CASE);
  }

  /**
   * Reads KEYWORD_CASE too, so built-in names follow the keyword case.
   */
  public @NotNull Case getBuiltInCase() {
    return toCase(KEYWORD_CASE);
  }

  /**
   * Only codes 1 and 2 give a fixed case; any other code, such as 0 or the title code 5, gives
   * MIXED.
   */
  private static @NotNull Case toCase(int code) {
    return switch (code) {
      case 1 -> Case.LOWER;
      case 2 -> Case.UPPER;
      default -> Case.MIXED;
    };
  }
}
