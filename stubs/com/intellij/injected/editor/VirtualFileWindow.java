// Stand-in for the IDE platform type VirtualFileWindow.
package com.intellij.injected.editor;

import com.intellij.lang.Language;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

/** The file of an injected fragment; it knows the host element the fragment's text comes from. */
public class VirtualFileWindow extends LightVirtualFile {
  private final PsiLanguageInjectionHost myHost;

  public VirtualFileWindow(@NotNull String name, @NotNull Language language, @NotNull CharSequence text, @NotNull PsiLanguageInjectionHost host) {
    super(name, language, text);
    myHost = host;
  }

  public @NotNull PsiLanguageInjectionHost getHost() {
    return myHost;
  }
}
