package com.intellij.sql.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Both a PSI element and a model object, so definitions in code can be treated like database
 * objects.
 */
public interface SqlDefinition extends SqlElement, DasObject, DasSymbol {
  @Override
  @NotNull ObjectKind getKind();

  @Override
  String getName();

  /** The DBMS of the element's dialect. */
  @Override
  default @NotNull Dbms getDbms() {
    // This is always a PsiElement through SqlElement, so the cast always succeeds.
    return DbImplUtilCore.getDbms((PsiElement)this);
  }

  @Nullable SqlNameElement getNameElement();

  default boolean isNameQuoted() {
    SqlNameElement name = getNameElement();
    // A definition without a name element counts as not quoted.
    return name != null && name.isQuotedIdentifier();
  }

  @Override
  default boolean isQuoted() {
    // The model's quoting flag follows the name element alone.
    return isNameQuoted();
  }

  /** The reference to the object this one belongs to (e.g. the table of an index), or null. */
  default @Nullable PsiElement getParentRef() {
    // By default a definition has no parent reference.
    return null;
  }
}
