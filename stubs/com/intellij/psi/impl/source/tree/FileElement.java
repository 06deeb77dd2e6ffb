// Stand-in for the IDE platform type FileElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.FileASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The root node of a file; its PSI is the file. */
public class FileElement extends LazyParseableElement implements FileASTNode {
  private final PsiFile myFile;

  public FileElement(@NotNull IElementType type, @Nullable CharSequence text, @NotNull PsiFile file) {
    super(type, text);
    myFile = file;
  }

  @Override
  public PsiElement getPsi() {
    return myFile;
  }

  @Override
  public @NotNull TreeElement copyElement() {
    throw new UnsupportedOperationException("A file element is not copied: " + this);
  }
}
