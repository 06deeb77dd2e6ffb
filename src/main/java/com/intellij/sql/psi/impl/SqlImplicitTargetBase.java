/*
 * A fake, renameable PSI element that stands for a resolve target with no declaration of its own.
 * It keeps a context element and a name, navigates to the context and takes its DBMS from it. Its
 * kind defaults to NONE, and the kind's text also serves as its type name.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.sql.psi.SqlImplicitTarget;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A target made up while resolving (no declaration in the text), living in the tree of its context element. */
public abstract class SqlImplicitTargetBase extends RenameableFakePsiElement implements SqlImplicitTarget {
  private final PsiElement myContext;
  private final String myName;

  protected SqlImplicitTargetBase(@NotNull PsiElement context, @NotNull String name) {
    // The context is passed to the fake-element base as its parent and is also kept here for
    // navigation and the DBMS lookup.
    super(context);
    myContext = context;
    myName = name;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull PsiElement getContextElement() {
    return myContext;
  }

  public @NotNull ObjectKind getKind() {
    return ObjectKind.NONE;
  }

  public boolean isQuoted() {
    return false;
  }

  public @NotNull Dbms getDbms() {
    return SqlImplUtil.getDbms(myContext);
  }

  @Override
  public @NotNull PsiElement getNavigationElement() {
    // Navigation lands on the context element because the target has no text of its own.
    return myContext;
  }

  @Override
  public String getTypeName() {
    // Follows getKind, so a subclass that overrides the kind also changes this name.
    return getKind().toString();
  }

  @Override
  public @Nullable Icon getIcon() {
    return null;
  }
}
