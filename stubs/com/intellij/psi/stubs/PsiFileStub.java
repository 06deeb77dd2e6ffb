// Stand-in for the IDE platform type PsiFileStub.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface PsiFileStub<T extends PsiFile> extends StubElement<T> {
  @NotNull IElementType getFileElementType();
}
