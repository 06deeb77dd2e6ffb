// Stand-in for the IDE platform type StubBasedPsiElement.
package com.intellij.psi;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An element that can be backed by a stub instead of a tree node. */
public interface StubBasedPsiElement<Stub extends StubElement> extends PsiElement {
  @Nullable Stub getStub();

  default @NotNull IElementType getIElementType() {
    return getNode().getElementType();
  }
}
