// Stand-in for the IDE platform type InjectedLanguageUtilBase.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.Nullable;

public final class InjectedLanguageUtilBase {
  private InjectedLanguageUtilBase() {
  }

  /** The host of the injected fragment whose file this is; null for other files. */
  public static @Nullable PsiLanguageInjectionHost findInjectionHost(@Nullable VirtualFile file) {
    return file instanceof VirtualFileWindow ? ((VirtualFileWindow)file).getHost() : null;
  }

  /** The host of the injected fragment the element is in; null outside fragments. */
  public static @Nullable PsiLanguageInjectionHost findInjectionHost(@Nullable PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    return file == null ? null : findInjectionHost(file.getViewProvider().getVirtualFile());
  }
}
