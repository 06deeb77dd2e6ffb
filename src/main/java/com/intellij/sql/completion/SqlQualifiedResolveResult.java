package com.intellij.sql.completion;

import com.intellij.database.symbols.DasSymbol;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The object behind a completion item: the symbol and the qualifier it was found through. */
public final class SqlQualifiedResolveResult {
  /**
   * Null when the item was found without a qualifier; the qualifier handler then inserts nothing.
   */
  private final PsiElement myQualifier;
  private final DasSymbol mySymbol;

  public SqlQualifiedResolveResult(@Nullable PsiElement qualifier, @NotNull DasSymbol symbol) {
    myQualifier = qualifier;
    mySymbol = symbol;
  }

  public @Nullable PsiElement getQualifier() {
    return myQualifier;
  }

  public @NotNull DasSymbol getTargetSymbol() {
    return mySymbol;
  }

  /**
   * The symbol's name, so the item prints like a plain name.
   */
  @Override
  public String toString() {
    return mySymbol.getName();
  }
}
