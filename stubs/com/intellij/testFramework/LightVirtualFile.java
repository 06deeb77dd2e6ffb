// Stand-in for the IDE platform type LightVirtualFile.
package com.intellij.testFramework;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A file in memory: name, text and the language it is read in. */
public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final CharSequence myContent;
  private final Language myLanguage;
  private final FileType myFileType;

  public LightVirtualFile(@NotNull String name, @Nullable Language language, @NotNull CharSequence text) {
    myName = name;
    myLanguage = language;
    myContent = text;
    myFileType = null;
  }

  public LightVirtualFile(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text) {
    myName = name;
    myFileType = fileType;
    myLanguage = fileType instanceof LanguageFileType ? ((LanguageFileType)fileType).getLanguage() : null;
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

  /** The given file type, or the one registered for the language (extension point com.intellij.fileType). */
  @Override
  public @Nullable FileType getFileType() {
    if (myFileType != null || myLanguage == null) return myFileType;
    return (FileType)PluginManagerCore.forLanguage("com.intellij.fileType", myLanguage);
  }
}
