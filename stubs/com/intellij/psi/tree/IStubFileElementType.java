// Stand-in for the IDE platform type IStubFileElementType.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import com.intellij.psi.stubs.PsiFileStub;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the platform class, this stub adds no stub builder or stub version of its own.
 */
public class IStubFileElementType<T extends PsiFileStub> extends IFileElementType {
  public IStubFileElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }
}
