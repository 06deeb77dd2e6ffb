// Stand-in for the IDE platform type ReadOnlyLightVirtualFile.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

/**
 * Unlike the platform, adds no read-only behaviour.
 */
public class ReadOnlyLightVirtualFile extends LightVirtualFile {
  public ReadOnlyLightVirtualFile(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    super(name, language, text);
  }
}
