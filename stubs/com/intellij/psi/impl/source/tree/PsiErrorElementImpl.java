// Stand-in for the IDE platform type PsiErrorElementImpl.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;
import org.jetbrains.annotations.NotNull;

public class PsiErrorElementImpl extends CompositePsiElement implements PsiErrorElement {
  private final String myErrorDescription;

  public PsiErrorElementImpl(@NotNull String errorDescription) {
    super(TokenType.ERROR_ELEMENT);
    myErrorDescription = errorDescription;
  }

  @Override
  public @NotNull String getErrorDescription() {
    return myErrorDescription;
  }

  @Override
  public @NotNull TreeElement copyElement() {
    PsiErrorElementImpl copy = new PsiErrorElementImpl(myErrorDescription);
    for (TreeElement child = getFirstChildNode(); child != null; child = child.getTreeNext()) copy.rawAddChild(child.copyElement());
    return copy;
  }

  @Override
  public String toString() {
    return "PsiErrorElement:" + myErrorDescription;
  }
}
