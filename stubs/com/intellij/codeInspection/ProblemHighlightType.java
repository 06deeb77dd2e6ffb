// Stand-in for the IDE platform type ProblemHighlightType.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING,
  GENERIC_ERROR
}
