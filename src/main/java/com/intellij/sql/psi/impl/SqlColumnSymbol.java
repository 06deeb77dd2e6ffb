/*
 * Represents an implicit column symbol that carries its name, quoting flag, position index, an
 * optional defining element and an optional qualifier, and it always reports the COLUMN object
 * kind. Subclasses supply the column's data type. Navigation goes to the defining element when
 * there is one, otherwise to the context element. Equality and hashing use only the name, the
 * defining element and the qualifier, so the index and the quoting flag never tell two symbols
 * apart.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.types.DasType;
import com.intellij.database.util.Casing;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlImplicitSymbol;
import com.intellij.util.ObjectUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SqlColumnSymbol extends SqlImplicitTargetBase implements SqlImplicitSymbol {
  private final boolean myQuoted;
  private final int myIndex;
  private final @Nullable PsiElement myTargetDefinition;
  private final @Nullable PsiElement myQualifier;

  protected SqlColumnSymbol(@NotNull String name,
                            boolean quoted,
                            @NotNull PsiElement context,
                            int index,
                            @Nullable PsiElement targetDefinition,
                            @Nullable PsiElement qualifier) {
    super(context, name);
    myQuoted = quoted;
    myIndex = index;
    myTargetDefinition = targetDefinition;
    myQualifier = qualifier;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  public boolean isQuoted() {
    return myQuoted;
  }

  public int getIndex() {
    return myIndex;
  }

  public @Nullable PsiElement getQualifier() {
    return myQualifier;
  }

  @Override
  @Nullable
  public PsiElement getTargetDefinition() {
    return myTargetDefinition;
  }

  abstract public @NotNull DasType getType();

  /**
   * Passes null as the second argument, so this symbol's quoting flag plays no part in the casing
   * returned.
   */
  public @NotNull Casing getCasing(CasingProvider casingProvider) {
    return casingProvider.getCasing(ObjectKind.COLUMN, null); //todo column quoted casing? quoting provider?
  }

  @Override
  public @NotNull PsiElement getNavigationElement() {
    return ObjectUtils.notNull(myTargetDefinition, getContextElement());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact same runtime class, so instances of two different subclasses are never
    // equal, even when their name, definition and qualifier match.
    if (o == null || getClass() != o.getClass()) return false;

    SqlColumnSymbol symbol = (SqlColumnSymbol)o;

    if (!Objects.equals(getName(), symbol.getName())) return false;
    if (!Objects.equals(myTargetDefinition, symbol.myTargetDefinition)) return false;
    if (!Objects.equals(myQualifier, symbol.myQualifier)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes exactly the three values that equals compares, which keeps the equals and hashCode
    // contract.
    return Objects.hash(getName(), myTargetDefinition, myQualifier);
  }
}
