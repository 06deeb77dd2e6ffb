// Stand-in for the IDE platform type PsiCommentImpl.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiComment;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PsiCommentImpl extends LeafPsiElement implements PsiComment {
  public PsiCommentImpl(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type, text);
  }

  @Override
  public @NotNull TreeElement copyElement() {
    return new PsiCommentImpl(getElementType(), getChars());
  }

  @Override
  public String toString() {
    return "PsiComment(" + getElementType() + ")";
  }
}
