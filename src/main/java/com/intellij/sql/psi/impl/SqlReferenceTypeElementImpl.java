/*
 * Gives the type of a type element that refers to an object. When it has a reference child, the
 * type is whatever that reference's type is; otherwise it is the inherited type element's type.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.types.DasType;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlReferenceExpression;

import org.jetbrains.annotations.NotNull;

/** A type taken from an object: {@code t.col%TYPE}, {@code t%ROWTYPE}. */
public class SqlReferenceTypeElementImpl extends SqlTypeElementImpl {
  public SqlReferenceTypeElementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull DasType getDasType() {
    SqlReferenceExpression ref = findChildByClass(SqlReferenceExpression.class);
    return ref == null ? super.getDasType() : ref.getDasType();
  }
}
