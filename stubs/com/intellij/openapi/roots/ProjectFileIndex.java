// Stand-in for the IDE platform type ProjectFileIndex.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where a file lies among the project's roots; the host's projects have no content, class or source roots. */
public final class ProjectFileIndex {
  private static final ProjectFileIndex INSTANCE = new ProjectFileIndex();

  public static @NotNull ProjectFileIndex getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public @Nullable VirtualFile getContentRootForFile(@NotNull VirtualFile file) {
    return null;
  }

  public @Nullable VirtualFile getClassRootForFile(@NotNull VirtualFile file) {
    return null;
  }

  public @Nullable VirtualFile getSourceRootForFile(@NotNull VirtualFile file) {
    return null;
  }
}
