// Stand-in for the IDE platform type PsiBuilderFactory.
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiBuilderFactory {
  private static final PsiBuilderFactory INSTANCE = new PsiBuilderFactory();

  public static @NotNull PsiBuilderFactory getInstance() {
    return INSTANCE;
  }

  /** Whitespace and comment tokens come from the parser definition of the language. */
  public @NotNull PsiBuilder createBuilder(@Nullable Project project, @Nullable ASTNode chameleon, @NotNull Lexer lexer,
                                           @NotNull Language language, @NotNull CharSequence text) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("No parser definition for " + language);
    // The chameleon argument is ignored; the platform hands it to the builder it makes.
    return new PsiBuilderImpl(project, definition, lexer, text);
  }
}
