package com.intellij.database.symbols;

import com.intellij.database.model.PsiColumn;
import org.jetbrains.annotations.NotNull;

/** A column that is PSI and its own symbol. */
public interface PsiColumnWithSymbol extends DasPsiSymbol {
  /**
   * Narrows the result to a PSI column, and never null for these symbols.
   */
  @Override
  @NotNull PsiColumn getDasObject();
}
