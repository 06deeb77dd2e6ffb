/*
 * Holds the SQL completion options in one shared instance: getInstance returns the same object on
 * every call, and its two flags are only read here.
 */
package com.intellij.sql.completion.options;

/** The user's SQL completion options. */
public final class SqlCodeCompletionSettings {
  private static final SqlCodeCompletionSettings INSTANCE = new SqlCodeCompletionSettings();

  private boolean mySuggestObjectsFromSearchPathOnly;
  private boolean myAutoAliasTable;

  public static SqlCodeCompletionSettings getInstance() {
    return INSTANCE;
  }

  public boolean isSuggestObjectsFromSearchPathOnly() {
    return mySuggestObjectsFromSearchPathOnly;
  }

  public boolean isAutoAliasTable() {
    return myAutoAliasTable;
  }
}
