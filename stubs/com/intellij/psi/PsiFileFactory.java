// Stand-in for the IDE platform type PsiFileFactory.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Makes non-physical files from text. */
public class PsiFileFactory {
  private final PsiManager myManager;

  private PsiFileFactory(@NotNull PsiManager manager) {
    myManager = manager;
  }

  /**
   * Each call here builds a new factory, unlike the platform, which hands back the project's
   * single PsiFileFactory service.
   */
  public static @NotNull PsiFileFactory getInstance(@NotNull Project project) {
    return new PsiFileFactory(PsiManager.getInstance(project));
  }

  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    LightVirtualFile file = new LightVirtualFile(name, language, text);
    FileViewProviderFactory factory = LanguageFileViewProviders.INSTANCE.forLanguage(language);
    FileViewProvider provider = factory != null ? factory.createFileViewProvider(file, language, myManager, false)
                                                : new SingleRootFileViewProvider(myManager, file, false);
    return provider.getPsi(language);
  }
}
