// Stand-in for the IDE platform type ProblemDescriptor.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/** A problem found on an element: its message, how it is shown and the fixes offered. */
public final class ProblemDescriptor {
  /**
   * Here a final class; the platform's ProblemDescriptor is an interface.
   */
  private final PsiElement myElement;
  private final String myDescription;
  private final LocalQuickFix[] myFixes;
  private final ProblemHighlightType myHighlightType;

  ProblemDescriptor(@NotNull PsiElement element, @NotNull String description, LocalQuickFix @NotNull [] fixes,
                    @NotNull ProblemHighlightType highlightType) {
    myElement = element;
    myDescription = description;
    myFixes = fixes;
    myHighlightType = highlightType;
  }

  public @NotNull PsiElement getPsiElement() {
    return myElement;
  }

  public @NotNull String getDescriptionTemplate() {
    return myDescription;
  }

  public LocalQuickFix @NotNull [] getFixes() {
    return myFixes;
  }

  public @NotNull ProblemHighlightType getHighlightType() {
    return myHighlightType;
  }
}
