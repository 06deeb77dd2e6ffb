package com.intellij.sql.psi.impl;

import com.intellij.database.psi.DbElement;
import com.intellij.sql.dialects.SqlLanguageDialectEx;

import org.jetbrains.annotations.NotNull;

public final class DdlNameMangler {
  private DdlNameMangler() {
  }

  /** A table child whose name is unique in its schema (e.g. an index in some databases), so a schema can qualify it. */
  public static boolean isMajorObject(@NotNull DbElement element, @NotNull SqlLanguageDialectEx dialect) {
    // The dialect decides from the element's kind alone, not from the element itself.
    return dialect.isMajorChild(element.getKind());
  }
}
