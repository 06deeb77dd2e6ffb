// Stand-in for the IDE platform type StubElement.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface StubElement<T extends PsiElement> {
  IElementType getElementType();

  @Nullable StubElement<?> getParentStub();

  @NotNull List<StubElement<?>> getChildrenStubs();

  T getPsi();

  /** The PSI of the nearest parent stub whose PSI is of the given class. */
  <E extends PsiElement> @Nullable E getParentStubOfType(@NotNull Class<E> parentClass);
}
