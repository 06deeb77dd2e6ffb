// Stand-in for the IDE platform type VirtualFile.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

/** A file; the stand-in's files hold their text in memory. */
public abstract class VirtualFile extends UserDataHolderBase {
  public abstract @NotNull String getName();

  public abstract @NotNull CharSequence getContent();

  /**
   * Always "/" plus the name here, with no parent folders; the platform's VirtualFile takes its
   * path from its file system.
   */
  public @NotNull String getPath() {
    return "/" + getName();
  }

  public @NotNull String getUrl() {
    return "temp://" + getPath();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ": " + getPath();
  }
}
