/*
 * PSI for an aliased expression that also serves as a database object and a symbol, exposing the
 * inner expression and its column aliases.
 */
package com.intellij.sql.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqlAsExpression extends SqlExpression, DasObject, DasSymbol {
  /** The DBMS of the element's dialect. */
  @Override
  default @NotNull Dbms getDbms() {
    // Looks up the DBMS through DbImplUtilCore, treating this element as a PsiElement.
    return DbImplUtilCore.getDbms((PsiElement)this);
  }

  @Nullable SqlExpression getExpression();

  @NotNull List<? extends PsiElement> getColumnAliasList();
}
