// Stand-in for the IDE platform type FileViewProvider.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The PSI views of one virtual file, one file per language. */
public interface FileViewProvider {
  @NotNull PsiManager getManager();

  @NotNull VirtualFile getVirtualFile();

  @NotNull CharSequence getContents();

  @NotNull Language getBaseLanguage();

  @Nullable PsiFile getPsi(@NotNull Language target);

  boolean isPhysical();
}
