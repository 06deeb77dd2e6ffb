/*
 * Holds a fixed name, quoting flag and object kind for a symbol that has no model object behind
 * it. Its dialect and validity both come from an optional source element. getDasObject always
 * returns null, so code using these symbols has only the name, the kind and the quoting flag to
 * work with.
 */
package com.intellij.sql.symbols.virtual;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.impl.SqlImplUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A symbol with no declaration of its own (e.g. a computed column), anchored at a source element. */
public class DasVirtualSymbol extends UserDataHolderBase implements DasSymbol {
  private final String myName;
  private final boolean myQuoted;
  private final ObjectKind myKind;
  private final PsiElement mySource;

  public DasVirtualSymbol(@NotNull String name, boolean quoted, @NotNull ObjectKind kind, @Nullable PsiElement source) {
    myName = name;
    myQuoted = quoted;
    myKind = kind;
    mySource = source;
  }

  public @Nullable PsiElement getSource() {
    return mySource;
  }

  public @Nullable DasObject getDasObject() {
    return null;
  }

  public @NotNull ObjectKind getKind() {
    return myKind;
  }

  public @NotNull String getName() {
    return myName;
  }

  public boolean isQuoted() {
    return myQuoted;
  }

  public @NotNull Dbms getDbms() {
    // The dialect is looked up from the source element on each call, not stored.
    return SqlImplUtil.getDbms(mySource);
  }

  public boolean isValid() {
    // A symbol without a source never turns invalid; otherwise it stays valid only as long as its
    // source element does.
    return mySource == null || mySource.isValid();
  }

  @Override
  public String toString() {
    // Only the name is printed; the kind and the quoting flag are left out.
    return myName;
  }
}
