// Stand-in for the IDE platform type PsiManager.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One per project. */
public class PsiManager {
  private static final Map<Project, PsiManager> ourManagers = new ConcurrentHashMap<>();
  private final Project myProject;

  private PsiManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull PsiManager getInstance(@NotNull Project project) {
    // Managers are kept in a static map that is never cleared; the platform keeps the manager as a
    // project service.
    return ourManagers.computeIfAbsent(project, PsiManager::new);
  }

  public @NotNull Project getProject() {
    return myProject;
  }
}
