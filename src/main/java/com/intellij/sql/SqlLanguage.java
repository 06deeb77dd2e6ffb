package com.intellij.sql;

import com.intellij.lang.Language;

/** The base language of all SQL dialects; plain SQL itself is never parsed. */
public final class SqlLanguage extends Language {
  public static final SqlLanguage INSTANCE = new SqlLanguage();

  private SqlLanguage() {
    // The language ID, which must be unique among registered languages.
    super("SQL");
  }
}
