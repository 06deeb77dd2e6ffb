/*
 * Suggests a short table alias from the initials of a name's words. It then appends 1, 2 and so on
 * until the alias clashes neither with an identifier in the surrounding statement (or in the file
 * when there is none) nor with a keyword the dialect reserves.
 */
package com.intellij.sql;

import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.util.SqlTokenRegistry;

import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlNamesGenerator {
  private SqlNamesGenerator() {
  }

  /**
   * An alias made of the initials of the name's words ("order_items", "OrderItems" give "oi"), with a number added
   * when the statement around {@code place} already uses that name or it is a reserved keyword.
   */
  public static @NotNull String suggestAliasName(@Nullable String name, @Nullable PsiElement place) {
    StringBuilder initials = new StringBuilder();
    String text = name == null ? "" : name;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      char prev = i == 0 ? ' ' : text.charAt(i - 1);
      // A word starts at a letter after a non-alphanumeric character, or at an upper-case letter
      // after a lower-case one; "order_items" yields o and i, and "OrderItems" yields O and I.
      boolean wordStart = Character.isLetter(c) && (!Character.isLetterOrDigit(prev) || Character.isUpperCase(c) && Character.isLowerCase(prev));
      if (wordStart) initials.append(Character.toLowerCase(c));
    }
    // A name with no letters, or no name at all, falls back to t.
    String base = initials.isEmpty() ? "t" : initials.toString();
    PsiElement scope = place == null ? null : PsiTreeUtil.getParentOfType(place, SqlStatement.class);
    if (scope == null && place != null) scope = place.getContainingFile();
    // The identifier at place, or one enclosing it, is left out, so the text being written there
    // doesn't block its own alias.
    Set<String> used = SyntaxTraverser.psiTraverser(scope).traverse().filter(SqlIdentifier.class)
      .filter(id -> !PsiTreeUtil.isAncestor(id, place, false))
      .map(id -> id.getText().toLowerCase(Locale.ROOT)).toSet();
    String alias = base;
    // For example, when oi is already used, oi1 is tried next, then oi2.
    for (int i = 1; used.contains(alias) || isReserved(alias, place); i++) alias = base + i;
    return alias;
  }

  private static boolean isReserved(@NotNull String alias, @Nullable PsiElement place) {
    return place != null && SqlImplUtil.getSqlDialectSafe(place).isReservedKeyword(SqlTokenRegistry.findTokenType(alias));
  }
}
