// Stand-in for the IDE platform type StubElementFactory.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StubElementFactory<S extends StubElement<T>, T extends PsiElement> {
  @NotNull S createStub(@NotNull T psi, @Nullable StubElement<?> parentStub);

  T createPsi(@NotNull S stub);

  default boolean shouldCreateStub(ASTNode node) {
    return true;
  }
}
