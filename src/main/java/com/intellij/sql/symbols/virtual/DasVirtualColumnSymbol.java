/*
 * Fixes the kind of a virtual symbol to a column, so callers pass only the name, the quoting flag
 * and an optional anchoring element.
 */
package com.intellij.sql.symbols.virtual;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DasVirtualColumnSymbol extends DasVirtualSymbol {
  public DasVirtualColumnSymbol(@NotNull String name, boolean quoted, @Nullable PsiElement source) {
    super(name, quoted, ObjectKind.COLUMN, source);
  }
}
