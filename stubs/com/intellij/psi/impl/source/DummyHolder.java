// Stand-in for the IDE platform type DummyHolder.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.TokenType;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A file with no text of its own that holds detached elements; its context is where they belong. */
public class DummyHolder extends PsiFileImpl {
  private final PsiElement myContext;

  public DummyHolder(@NotNull PsiManager manager, @Nullable PsiElement context) {
    super(TokenType.DUMMY_HOLDER, TokenType.DUMMY_HOLDER,
          new SingleRootFileViewProvider(manager, new LightVirtualFile("DummyHolder", context == null ? Language.ANY : context.getLanguage(), ""), false));
    myContext = context;
  }

  @Override
  public @Nullable PsiElement getContext() {
    return myContext;
  }
}
