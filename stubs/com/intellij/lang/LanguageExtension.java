// Stand-in for the IDE platform type LanguageExtension.
package com.intellij.lang;

import com.intellij.ide.plugins.PluginManagerCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The extensions of one extension point, looked up by language (falling back to base languages). */
public class LanguageExtension<T> {
  private final String myEpName;

  public LanguageExtension(@NotNull String epName) {
    myEpName = epName;
  }

  @SuppressWarnings("unchecked")
  public @Nullable T forLanguage(@NotNull Language language) {
    return (T)PluginManagerCore.forLanguage(myEpName, language);
  }
}
