// Stand-in for the IDE platform type Project.
package com.intellij.openapi.project;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

/** A project: a name and user data; per-project services key their instances by it. */
public class Project extends UserDataHolderBase {
  private final String myName;

  public Project(@NotNull String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return "Project " + myName;
  }
}
