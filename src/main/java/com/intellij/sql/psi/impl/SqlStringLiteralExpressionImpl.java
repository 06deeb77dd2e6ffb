/*
 * Represents a quoted string literal that also hosts injected languages. Its value is the text
 * between the first and last single quote, with doubled quotes undone. Edits from an injection
 * replace the whole literal with one parsed from the new text.
 */
package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.*;

import org.jetbrains.annotations.NotNull;

public class SqlStringLiteralExpressionImpl extends SqlExpressionImpl implements SqlStringLiteralExpression, PsiLanguageInjectionHost {
  public SqlStringLiteralExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull String getValue() {
    String text = getText();
    // Example: 'it''s' gives it's, and in N'abc' the prefix before the first quote is dropped,
    // giving abc. Text with fewer than two quotes gives the empty string.
    int start = text.indexOf('\''), end = text.lastIndexOf('\'');
    return start < 0 || end <= start ? "" : text.substring(start + 1, end).replace("''", "'");
  }

  @Override
  public boolean isValidHost() {
    return true;
  }

  @Override
  public PsiLanguageInjectionHost updateText(@NotNull String text) {
    SqlExpression literal = SqlPsiElementFactory.createExpressionFromText(text, getLanguage(), this);
    // If the parsed text is not an injection host, nothing is replaced and this literal is
    // returned unchanged.
    return literal instanceof PsiLanguageInjectionHost ? (PsiLanguageInjectionHost)replace(literal) : this;
  }
}
