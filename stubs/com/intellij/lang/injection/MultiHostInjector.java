// Stand-in for the IDE platform type MultiHostInjector.
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/** Injects languages into hosts (extension point com.intellij.multiHostInjector); asked for every injection host. */
public interface MultiHostInjector {
  void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context);
}
