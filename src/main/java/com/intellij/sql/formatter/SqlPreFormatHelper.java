package com.intellij.sql.formatter;

import com.intellij.database.symbols.DasSymbol;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.symbols.DasSymbolUtil;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the pre-formatter. The class cannot be instantiated.
 */
public final class SqlPreFormatHelper {
  private SqlPreFormatHelper() {
  }

  /**
   * The first run of siblings, from start on and whitespace skipped, that the predicates match one by one;
   * null when there is none.
   */
  public static @Nullable List<PsiElement> findSubSequence(@NotNull PsiElement start,
                                                          Function1<PsiElement, Boolean> @NotNull [] predicates) {
    // Each non-whitespace sibling is tried in turn as the start of a run. Whitespace inside a run
    // is skipped and does not break it. Example: predicates [a, b] over the siblings "x a b" give
    // [a, b].
    for (PsiElement e = skipWhitespace(start); e != null; e = skipWhitespace(e.getNextSibling())) {
      List<PsiElement> run = new ArrayList<>(predicates.length);
      for (PsiElement c = e; c != null && run.size() < predicates.length; c = skipWhitespace(c.getNextSibling())) {
        // Only whitespace is skipped. A comment between elements breaks the run unless the next
        // predicate accepts the comment.
        if (!predicates[run.size()].invoke(c)) break;
        run.add(c);
      }
      // With no predicates, this returns an empty run at the first non-whitespace sibling. It
      // returns null only when none exists.
      if (run.size() == predicates.length) return run;
    }
    return null;
  }

  private static @Nullable PsiElement skipWhitespace(@Nullable PsiElement e) {
    while (e instanceof PsiWhiteSpace) e = e.getNextSibling();
    return e;
  }

  /** Whether most keywords written in the element are in upper case. */
  public static boolean whetherKeywordsUpper(@NotNull PsiElement element) {
    // Each all-upper keyword adds 1 and each all-lower keyword takes 1 away. A mixed-case keyword
    // such as "Select" counts neither way. Example: SELECT, from, WHERE gives 1, so the result is
    // true. No keywords, or a tie, gives false.
    int balance = 0;
    for (PsiElement e : SyntaxTraverser.psiTraverser(element)) {
      if (!(PsiUtilCore.getElementType(e) instanceof SqlKeywordTokenType)) continue;
      String text = e.getText();
      if (text.equals(text.toUpperCase())) balance++;
      else if (text.equals(text.toLowerCase())) balance--;
    }
    return balance > 0;
  }

  /** The symbol's name as written (unquoted) where it is declared: in source, or else in its own PSI; null if unknown. */
  public static @Nullable String obtainOriginalCase(@Nullable PsiElement source, @NotNull DasSymbol symbol) {
    // A given source wins over the symbol's own PSI.
    PsiElement psi = source != null ? source : DasSymbolUtil.getSinglePsiSource(symbol);
    if (psi instanceof SqlDefinition) psi = ((SqlDefinition)psi).getNameElement();
    // Quoted names, and PSI that is not a name element, give null.
    return psi instanceof SqlNameElement name && !name.isQuotedIdentifier() ? name.getName() : null;
  }
}
