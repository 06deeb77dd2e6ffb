// Stand-in for the IDE platform type PsiParserFacade.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import org.jetbrains.annotations.NotNull;

public class PsiParserFacade {
  private final PsiManager myManager;

  private PsiParserFacade(@NotNull PsiManager manager) {
    myManager = manager;
  }

  /**
   * Makes a new facade on each call, unlike the platform's one service per project.
   */
  public static @NotNull PsiParserFacade getInstance(@NotNull Project project) {
    return new PsiParserFacade(PsiManager.getInstance(project));
  }

  /** A whitespace element of the text, held by a dummy file. */
  public @NotNull PsiElement createWhiteSpaceFromText(@NotNull String text) {
    PsiWhiteSpaceImpl space = new PsiWhiteSpaceImpl(text);
    new DummyHolder(myManager, null).getTreeElement().addChild(space);
    return space;
  }
}
