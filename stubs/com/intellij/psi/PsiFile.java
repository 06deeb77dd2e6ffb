// Stand-in for the IDE platform type PsiFile.
package com.intellij.psi;

import com.intellij.lang.FileASTNode;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiElement {

  @Override
  FileASTNode getNode();

  @NotNull FileViewProvider getViewProvider();

  @Nullable VirtualFile getVirtualFile();

  /** The file this one is a copy of, or the file itself. */
  @NotNull PsiFile getOriginalFile();

  @NotNull String getName();
}
