// Stand-in for the IDE platform type SingleRootFileViewProvider.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The view of a file in one language: the file its parser definition makes. */
public class SingleRootFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myVirtualFile;
  private final boolean myPhysical;
  private final Language myBaseLanguage;
  private PsiFile myPsiFile;

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile, boolean eventSystemEnabled) {
    myManager = manager;
    myVirtualFile = virtualFile;
    myPhysical = eventSystemEnabled;
    // Only a LightVirtualFile supplies a base language here, and every other file gets
    // Language.ANY. The platform works out the base language from the file's type.
    Language language = virtualFile instanceof LightVirtualFile ? ((LightVirtualFile)virtualFile).getLanguage() : null;
    myBaseLanguage = language != null ? language : Language.ANY;
  }

  /** Files of any size get PSI here; there is no limit to lift. */
  public static void doNotCheckFileSizeLimit(@NotNull VirtualFile vFile) {
  }

  @Override
  public @NotNull PsiManager getManager() {
    return myManager;
  }

  @Override
  public @NotNull VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  public @NotNull CharSequence getContents() {
    return myVirtualFile.getContent();
  }

  @Override
  public @NotNull Language getBaseLanguage() {
    return myBaseLanguage;
  }

  @Override
  public synchronized @Nullable PsiFile getPsi(@NotNull Language target) {
    if (target != myBaseLanguage) return null;
    if (myPsiFile == null) {
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(target);
      if (definition == null) return null;
      myPsiFile = definition.createFile(this);
    }
    return myPsiFile;
  }

  @Override
  public boolean isPhysical() {
    return myPhysical;
  }
}
