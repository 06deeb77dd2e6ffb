// Stand-in for the IDE platform type StubBuilder.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface StubBuilder {
  @NotNull StubElement<?> buildStubTree(@NotNull PsiFile file);
}
