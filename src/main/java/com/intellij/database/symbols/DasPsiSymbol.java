/*
 * A PSI-backed symbol finds its DBMS from the element itself: its data source for a database
 * element, else its file's SQL dialect.
 */
package com.intellij.database.symbols;

import com.intellij.database.Dbms;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/** A symbol that is PSI itself. */
public interface DasPsiSymbol extends DasSymbol, PsiElement {
  @Override
  default @NotNull Dbms getDbms() {
    return DbImplUtilCore.getDbms(this);
  }
}
