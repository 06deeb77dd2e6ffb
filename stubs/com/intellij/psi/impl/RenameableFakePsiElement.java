// Stand-in for the IDE platform type RenameableFakePsiElement.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/** A fake element with a name, a kind shown to the user and an icon. */
public abstract class RenameableFakePsiElement extends FakePsiElement {
  private final PsiElement myParent;

  protected RenameableFakePsiElement(@Nullable PsiElement parent) {
    myParent = parent;
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  public abstract @NotNull String getTypeName();

  public abstract @Nullable Icon getIcon();
}
