// Stand-in for the IDE platform type LanguageFileViewProviders.
package com.intellij.psi;

import com.intellij.lang.LanguageExtension;

public final class LanguageFileViewProviders extends LanguageExtension<FileViewProviderFactory> {
  public static final LanguageFileViewProviders INSTANCE = new LanguageFileViewProviders();

  private LanguageFileViewProviders() {
    super("com.intellij.lang.fileViewProviderFactory");
  }
}
