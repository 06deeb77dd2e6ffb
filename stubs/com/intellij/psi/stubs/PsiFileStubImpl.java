// Stand-in for the IDE platform type PsiFileStubImpl.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IStubFileElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiFileStubImpl<T extends PsiFile> extends StubBase<T> implements PsiFileStub<T> {
  public PsiFileStubImpl(@Nullable T file) {
    super(null, null);
    if (file != null) setPsi(file);
  }

  @Override
  public @NotNull IElementType getFileElementType() {
    return getPsi().getNode().getElementType();
  }

  @Override
  public IElementType getElementType() {
    return getFileElementType();
  }

  public @NotNull IStubFileElementType<?> getType() {
    return (IStubFileElementType<?>)getFileElementType();
  }
}
