package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlValuesExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlValuesParameterInfoUtils {
  private SqlValuesParameterInfoUtils() {
  }

  /** The row of a VALUES list that holds the element, or null. */
  public static @Nullable SqlExpressionList findExpressions(@NotNull PsiElement element) {
    // The walk up stops at the first VALUES expression, so a row of an outer VALUES is never
    // found.
    for (PsiElement e = element; e != null && !(e instanceof SqlValuesExpression); e = e.getParent()) {
      if (e instanceof SqlExpressionList && e.getParent() instanceof SqlValuesExpression) return (SqlExpressionList)e;
    }
    return null;
  }

  /** The 0-based position of the value at the offset: the commas of the list before it; -1 outside the list. */
  public static int getCurrentParameterIndex(@NotNull SqlExpressionList list, int offset) {
    // Both ends are inclusive, so an offset right after the list still counts as inside.
    if (offset < list.getTextRange().getStartOffset() || offset > list.getTextRange().getEndOffset()) return -1;
    int index = 0;
    // Counts commas ending at or before the offset: in (1, 2, 3) an offset just after 2 passes one
    // comma and gives 1.
    for (PsiElement child = list.getFirstChild(); child != null && child.getTextRange().getEndOffset() <= offset; child = child.getNextSibling()) {
      if (PsiUtilCore.getElementType(child) == SqlCommonTokens.SQL_COMMA) index++;
    }
    return index;
  }
}
