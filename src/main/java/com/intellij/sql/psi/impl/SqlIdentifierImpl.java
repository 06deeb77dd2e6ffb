/*
 * An identifier element that splits its text into an optional prefix of @, :, $ and # characters
 * and a name that may be quoted. The unquoted name and its range within the element are derived
 * from that split. Renaming replaces the whole element with a new identifier built by the factory
 * from the given text.
 */
package com.intellij.sql.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlIdentifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A name as written: {@code name}, {@code "Name"}, {@code `name`}, {@code [name]}, optionally after a prefix such as {@code @}. */
public class SqlIdentifierImpl extends SqlCompositeElementImpl implements SqlIdentifier {
  public SqlIdentifierImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable String getNamePrefix() {
    String text = getText();
    // Counts the leading prefix characters, so @@x gives the prefix @@, while text with no prefix
    // gives null rather than an empty string.
    int i = 0;
    while (i < text.length() && "@:$#".indexOf(text.charAt(i)) >= 0) i++;
    return i == 0 ? null : text.substring(0, i);
  }

  private @NotNull String getQuotedName() {
    String prefix = getNamePrefix();
    return prefix == null ? getText() : getText().substring(prefix.length());
  }

  @Override
  public boolean isQuotedIdentifier() {
    String name = getQuotedName();
    // At least two characters are required, so a lone quote character is not taken as quoted. Only
    // the opening character is checked.
    return name.length() >= 2 && "\"`[".indexOf(name.charAt(0)) >= 0;
  }

  @Override
  public @NotNull String getName() {
    String name = getQuotedName();
    if (!isQuotedIdentifier()) return name;
    // Square brackets close with ], the other quotes with the same character that opened them.
    char close = name.charAt(0) == '[' ? ']' : name.charAt(0);
    // The closing quote is dropped only when it is present, so "abc without a closing quote gives
    // abc.
    String inner = name.substring(1, name.charAt(name.length() - 1) == close ? name.length() - 1 : name.length());
    // Doubled closing quotes are escapes: "a""b" gives a"b and [a]]b] gives a]b.
    return inner.replace(String.valueOf(close) + close, String.valueOf(close));
  }

  @Override
  public @NotNull String getNormalizedText() {
    return getName();
  }

  @Override
  public @NotNull TextRange getNameRange() {
    String prefix = getNamePrefix();
    int start = prefix == null ? 0 : prefix.length();
    // For a quoted name the range skips both quotes, and Math.max keeps the end from falling
    // before the start. For @"x" the prefix length is 1 and the text length is 4, so the range is
    // 2 to 3, covering x.
    return isQuotedIdentifier() ? new TextRange(start + 1, Math.max(start + 1, getTextLength() - 1)) : new TextRange(start, getTextLength());
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    return replace(SqlPsiElementFactory.createIdentifierFromText(name, getLanguage(), getProject()));
  }
}
