// Stand-in for the IDE platform type VirtualFile.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A file; the stand-in's files hold their text in memory. */
public abstract class VirtualFile extends UserDataHolderBase {
  public abstract @NotNull String getName();

  public abstract @NotNull CharSequence getContent();

  public @Nullable FileType getFileType() {
    return null;
  }

  public @NotNull String getPath() {
    return "/" + getName();
  }

  public @NotNull String getUrl() {
    return "temp://" + getPath();
  }

  public @Nullable String getExtension() {
    int dot = getName().lastIndexOf('.');
    return dot < 0 ? null : getName().substring(dot + 1);
  }

  public boolean isValid() {
    return true;
  }

  public boolean isWritable() {
    return true;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ": " + getPath();
  }
}
