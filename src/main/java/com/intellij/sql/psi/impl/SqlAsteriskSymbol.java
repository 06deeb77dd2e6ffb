package com.intellij.sql.psi.impl;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlTableType;

import org.jetbrains.annotations.NotNull;

/** What {@code *} or {@code t.*} resolves to: all columns of a table type. */
public class SqlAsteriskSymbol extends SqlImplicitTargetBase {
  private final SqlTableType myType;

  /**
   * The name is always "*"; the table type supplies the columns it stands for.
   */
  public SqlAsteriskSymbol(@NotNull PsiElement context, @NotNull SqlTableType type) {
    super(context, "*");
    myType = type;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    // Reported as a single column kind, although it stands for every column.
    return ObjectKind.COLUMN;
  }
}
