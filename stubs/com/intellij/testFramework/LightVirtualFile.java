// Stand-in for the IDE platform type LightVirtualFile.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A file in memory: name, text and the language it is read in. */
public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final CharSequence myContent;
  private final Language myLanguage;

  public LightVirtualFile(@NotNull String name, @Nullable Language language, @NotNull CharSequence text) {
    myName = name;
    myLanguage = language;
    myContent = text;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull CharSequence getContent() {
    return myContent;
  }

  public @Nullable Language getLanguage() {
    return myLanguage;
  }
}
