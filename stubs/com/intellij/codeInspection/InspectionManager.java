// Stand-in for the IDE platform type InspectionManager.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InspectionManager {
  private static final InspectionManager INSTANCE = new InspectionManager();

  /**
   * The project is ignored, and one shared instance serves every project, unlike the platform's
   * per-project service.
   */
  public static @NotNull InspectionManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement element, @NotNull String description,
                                                            @Nullable LocalQuickFix fix,
                                                            @NotNull ProblemHighlightType highlightType, boolean onTheFly) {
    LocalQuickFix[] fixes = fix == null ? new LocalQuickFix[0] : new LocalQuickFix[]{fix};
    return new ProblemDescriptor(element, description, fixes, highlightType);
  }
}
