// Stand-in for the IDE platform type SyntaxHighlighterFactory.
package com.intellij.openapi.fileTypes;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SyntaxHighlighterFactory {
  public abstract @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile);

  /** The highlighter of the factory registered for the language (extension point com.intellij.lang.syntaxHighlighterFactory). */
  public static @Nullable SyntaxHighlighter getSyntaxHighlighter(@NotNull Language language, @Nullable Project project, @Nullable VirtualFile file) {
    SyntaxHighlighterFactory factory = (SyntaxHighlighterFactory)PluginManagerCore.forLanguage("com.intellij.lang.syntaxHighlighterFactory", language);
    return factory == null ? null : factory.getSyntaxHighlighter(project, file);
  }
}
