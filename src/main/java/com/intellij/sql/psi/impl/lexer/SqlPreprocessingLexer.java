package com.intellij.sql.psi.impl.lexer;

import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Picks the lexer for SQL embedded in a host language; the generic dialect has no preprocessing, so it is the plain lexer. */
public final class SqlPreprocessingLexer {
  private SqlPreprocessingLexer() {
  }

  public static @Nullable Language getHostLanguage(@Nullable PsiElement host) {
    // Null when there is no host or the host is not inside a file.
    return host == null || host.getContainingFile() == null ? null : host.getContainingFile().getLanguage();
  }

  public static @NotNull Lexer withPreprocessingIfNeeded(@Nullable Project project, @NotNull ParserDefinition definition,
                                                         @Nullable Language hostLanguage) {
    // Every host language gets the definition's own lexer; project and host language only pass
    // through.
    return definition.createLexer(project);
  }
}
