// Stand-in for the IDE platform type PsiFileImpl.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file whose tree is a chameleon of the content element type (by default the file node type of
 * its language's parser definition) over the view provider's text, parsed when first read.
 */
public abstract class PsiFileImpl extends UserDataHolderBase implements PsiFile {
  private final FileViewProvider myViewProvider;
  private IElementType myContentElementType;
  private FileElement myTree;

  /**
   * The elementType argument is ignored in this stub; IntelliJ's PsiFileImpl keeps it as the
   * file's element type.
   */
  protected PsiFileImpl(@NotNull IElementType elementType, @NotNull IElementType contentElementType, @NotNull FileViewProvider provider) {
    myViewProvider = provider;
    myContentElementType = contentElementType;
  }

  public @NotNull IElementType getContentElementType() {
    if (myContentElementType == null) {
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
      if (definition == null) throw new IllegalStateException("No parser definition for " + getLanguage());
      myContentElementType = definition.getFileNodeType();
    }
    return myContentElementType;
  }

  public synchronized @NotNull FileElement getTreeElement() {
    if (myTree == null) myTree = new FileElement(getContentElementType(), myViewProvider.getContents(), this);
    return myTree;
  }

  @Override
  public @NotNull FileElement getNode() {
    return getTreeElement();
  }

  /** Files here always have their tree; a stub is never loaded in its place. */
  public @Nullable StubElement<?> getStub() {
    return null;
  }

  @Override
  public @NotNull FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public @Nullable VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  @Override
  public @NotNull PsiFile getOriginalFile() {
    // Always this in this stub, whereas IntelliJ returns the file a copy was made from, when one
    // is set.
    return this;
  }

  @Override
  public @NotNull String getName() {
    return myViewProvider.getVirtualFile().getName();
  }

  @Override
  public @NotNull Language getLanguage() {
    return myViewProvider.getBaseLanguage();
  }

  @Override
  public PsiManager getManager() {
    return myViewProvider.getManager();
  }

  @Override
  public @NotNull Project getProject() {
    return getManager().getProject();
  }

  @Override
  public PsiElement getParent() {
    // Null in this stub, unlike IntelliJ, which gives the containing directory.
    return null;
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public @Nullable PsiElement getContext() {
    return null;
  }

  @Override
  public boolean isValid() {
    // Fixed true in this stub; IntelliJ checks that the file and its view provider are still
    // valid.
    return true;
  }

  @Override
  public boolean isPhysical() {
    return myViewProvider.isPhysical();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
