/*
 * Static helpers for the SQL PSI. They fetch SQL code style settings for an element, file or
 * symbol using the element's dialect, and turn the ORIGINAL_CASE setting into identifier case
 * rules. They also tell whether an element lies in the name a DROP statement acts on, and append a
 * return type to a DDL builder. The case helpers go through settings(PsiFile), so a null file
 * falls back to MIXED.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasArgument;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.util.Case;
import com.intellij.database.util.DdlBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;
import com.intellij.sql.formatter.settings.SqlCodeStyles;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlPsiMiscUtil {
  private SqlPsiMiscUtil() {
  }

  public static @NotNull SqlCodeStyleSettings settings(@NotNull PsiElement element) {
    // The settings depend on both the project and the dialect found for the element.
    return SqlCodeStyles.getSqlSettings(element.getProject(), SqlImplUtil.getSqlDialectSafe(element));
  }

  /** The code style of the file; null without a file. */
  public static @Nullable SqlCodeStyleSettings settings(@Nullable PsiFile file) {
    return file == null ? null : settings((PsiElement)file);
  }

  public static @NotNull SqlCodeStyleSettings settings(@NotNull DasSymbol symbol, @NotNull Project project) {
    // A symbol that is not PSI has no element to take a dialect from, so project-level settings
    // with a null dialect are used.
    return symbol instanceof PsiElement ? settings((PsiElement)symbol) : SqlCodeStyles.getSqlSettings(project, null);
  }

  /** Unquoted names are written as they are unless the style asks to keep their original case. */
  public static @NotNull Case getIdentifierCase(@Nullable PsiFile file) {
    SqlCodeStyleSettings settings = settings(file);
    // A null file has no settings, so it gets MIXED, just as when ORIGINAL_CASE is off.
    return settings != null && settings.ORIGINAL_CASE ? Case.EXACT : Case.MIXED;
  }

  public static @NotNull Case getAliasCase(@Nullable PsiFile file) {
    return getIdentifierCase(file);
  }

  /** Quoted names always keep their case. */
  public static @NotNull Case getQuotedIdentifierCase(@Nullable PsiFile file) {
    return Case.EXACT;
  }

  /** Whether the element is (inside) the name of an object a DROP statement drops. */
  public static boolean isDropTarget(@Nullable PsiElement element) {
    // The lookup includes the element itself, and the loop then climbs to the outermost of nested
    // references. In DROP TABLE s.t, the part s first finds the reference s, climbs to s.t, and
    // the parent of s.t is checked against the DROP statement type.
    SqlReferenceExpression ref = PsiTreeUtil.getParentOfType(element, SqlReferenceExpression.class, false);
    while (ref != null && ref.getParent() instanceof SqlReferenceExpression) ref = (SqlReferenceExpression)ref.getParent();
    // Only the direct parent of the outermost reference counts. A null element finds no reference
    // and gives false.
    return ref != null && PsiUtilCore.getElementType(ref.getParent()) == SqlCompositeElementTypes.SQL_DROP_STATEMENT;
  }

  public static @NotNull DdlBuilder addReturnTypeText(@NotNull DdlBuilder builder, @Nullable DasArgument returnArgument) {
    // No return argument leaves the builder untouched; either way a builder is returned so calls
    // can chain.
    return returnArgument == null ? builder : builder.type(returnArgument);
  }
}
