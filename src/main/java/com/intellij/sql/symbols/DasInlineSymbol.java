/*
 * A symbol whose declaration is the SQL reference element itself, for names that have no other
 * declaration. Its kind, name, quoting, DBMS and validity are all read from that element, and it
 * never carries a model object. The unresolved flag is fixed at construction and is exposed
 * unchanged. Two instances are equal only when they hold the identical element and the same flag;
 * the hash code depends only on the element.
 */
package com.intellij.sql.symbols;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlReference;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.impl.SqlImplUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A symbol declared by a reference itself: a name that has no other declaration. */
public class DasInlineSymbol extends UserDataHolderBase implements DasSymbol {
  private final SqlReference myReference;
  /**
   * Symbols for the same element with different flags compare unequal.
   */
  private final boolean myUnresolved;

  public DasInlineSymbol(@NotNull SqlReference reference, boolean unresolved) {
    myReference = reference;
    myUnresolved = unresolved;
  }

  public @NotNull PsiElement getDeclaringElement() {
    return myReference.getElement();
  }

  public boolean isUnresolved() {
    return myUnresolved;
  }

  public @Nullable DasObject getDasObject() {
    // Always null, because an inline symbol has no model object behind it.
    return null;
  }

  public @NotNull ObjectKind getKind() {
    PsiElement e = getDeclaringElement();
    // The kind is the target kind of the reference's element type; any element that is not a
    // reference expression gives NONE.
    return e instanceof SqlReferenceExpression ? ((SqlReferenceExpression)e).getReferenceElementType().getTargetKind() : ObjectKind.NONE;
  }

  public @NotNull String getName() {
    PsiElement e = getDeclaringElement();
    String name = e instanceof SqlReferenceExpression ? ((SqlReferenceExpression)e).getName() : null;
    // Falls back to the element's raw text when it is not a reference expression or its name is
    // null.
    return name != null ? name : e.getText();
  }

  public boolean isQuoted() {
    PsiElement e = getDeclaringElement();
    // False for any element that is not a reference expression.
    return e instanceof SqlReferenceExpression && ((SqlReferenceExpression)e).isQuoted();
  }

  public @NotNull Dbms getDbms() {
    return SqlImplUtil.getDbms(getDeclaringElement());
  }

  public boolean isValid() {
    return getDeclaringElement().isValid();
  }

  @Override
  public boolean equals(Object o) {
    // Elements are compared by identity (==), not by equals.
    return o instanceof DasInlineSymbol && ((DasInlineSymbol)o).getDeclaringElement() == getDeclaringElement() &&
           ((DasInlineSymbol)o).myUnresolved == myUnresolved;
  }

  @Override
  public int hashCode() {
    // Hashing only the element keeps equal symbols hashing alike; the two flag variants of one
    // element share a hash but stay unequal.
    return getDeclaringElement().hashCode();
  }

  @Override
  public String toString() {
    return getName();
  }
}
