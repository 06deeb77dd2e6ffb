// Stand-in for the IDE platform type LocalQuickFix.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface LocalQuickFix {
  @NotNull String getFamilyName();

  default @NotNull String getName() {
    return getFamilyName();
  }

  void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor);
}
