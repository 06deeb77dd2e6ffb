// Stand-in for the IDE platform type PsiManager.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One per project: the PSI of the project's files, one view provider per virtual file. */
public class PsiManager {
  private static final Map<Project, PsiManager> ourManagers = new ConcurrentHashMap<>();
  private final Project myProject;
  private final Map<VirtualFile, FileViewProvider> myViewProviders = new ConcurrentHashMap<>();

  private PsiManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull PsiManager getInstance(@NotNull Project project) {
    return ourManagers.computeIfAbsent(project, PsiManager::new);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull FileViewProvider findViewProvider(@NotNull VirtualFile file) {
    return myViewProviders.computeIfAbsent(file, f -> {
      SingleRootFileViewProvider provider = new SingleRootFileViewProvider(this, f, true);
      Language language = provider.getBaseLanguage();
      FileViewProviderFactory factory = LanguageFileViewProviders.INSTANCE.forLanguage(language);
      return factory == null ? provider : factory.createFileViewProvider(f, language, this, true);
    });
  }

  public @Nullable PsiFile findFile(@NotNull VirtualFile file) {
    FileViewProvider provider = findViewProvider(file);
    return provider.getPsi(provider.getBaseLanguage());
  }
}
