// Stand-in for the IDE platform type InjectedLanguageManager.
package com.intellij.lang.injection;

import com.intellij.injected.editor.DocumentWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtilBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

  public static @NotNull InjectedLanguageManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public @Nullable PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement element) {
    return InjectedLanguageUtilBase.findInjectionHost(element);
  }

  /** The file of the outermost host, or the element's own file when it is not injected. */
  public @NotNull PsiFile getTopLevelFile(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    for (PsiLanguageInjectionHost host; (host = InjectedLanguageUtilBase.findInjectionHost(file)) != null; ) {
      file = host.getContainingFile();
    }
    return file;
  }

  /** The element of an injected fragment at the host file's offset; no fragments are made yet. */
  public @Nullable PsiElement findInjectedElementAt(@NotNull PsiFile hostFile, int hostDocumentOffset) {
    return null;
  }

  /** The host text around the fragment that is not part of it (prefix and suffix); fragments here have none. */
  public @NotNull List<TextRange> getNonEditableFragments(@NotNull DocumentWindow window) {
    return List.of();
  }
}
