package com.intellij.sql.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.SqlLanguageDialect;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The row type of a table or query: its columns and where each comes from. */
public interface SqlTableType extends DasType {
  /**
   * Every per-column getter takes an index below this count.
   */
  int getColumnCount();

  String getColumnName(int i);

  boolean isColumnQuoted(int i);

  @NotNull DasType getColumnDasType(int i);

  /** The element that qualifies the column (a table alias, a table...), or null. */
  @Nullable PsiElement getColumnQualifier(int i);

  /**
   * The column as it appears here; the source getters look through to its declaration.
   */
  @Nullable PsiElement getColumnElement(int i);

  /** The column's declaration, followed through aliases and subqueries. */
  @Nullable PsiElement getSourceColumnElement(int i);

  /** The column's declaration one step back: in the nearest query or table. */
  @Nullable PsiElement getImmediateSourceColumnElement(int i);

  @Nullable String getColumnTypeAlias(int i);

  boolean isResolvableColumn(int i);

  @Nullable PsiElement getTypeElement();

  /**
   * The one-step variant, as with getImmediateSourceColumnElement.
   */
  @Nullable PsiElement getImmediateTypeElement();

  @NotNull List<DasObject> getMethods();

  /**
   * Unlike addDistinct, keeps columns whose names this type already has.
   */
  @NotNull SqlTableType add(@NotNull SqlTableType other);

  /** Adds the columns of {@code other} whose names this type does not have yet. */
  @NotNull SqlTableType addDistinct(@NotNull SqlTableType other, @NotNull SqlLanguageDialect dialect);

  /** This type without column {@code i}. */
  @NotNull SqlTableType subtract(int i);

  /** This type seen through an alias: renamed, requalified, with the columns renamed as listed. */
  @NotNull SqlTableType alias(@Nullable String name, @Nullable PsiElement qualifier, @NotNull List<?> columnAliases);

  /** This type's columns as if selected through {@code name.*} from {@code expression}. */
  @NotNull DasType flattenedAlias(@NotNull String name, @Nullable PsiElement qualifier, @NotNull SqlExpression expression);
}
