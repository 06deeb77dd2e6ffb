// Stand-in for the IDE platform type ProgressIndicator.
package com.intellij.openapi.progress;

import org.jetbrains.annotations.Nullable;

public interface ProgressIndicator {
  void setText(@Nullable String text);

  void setText2(@Nullable String text);

  void setFraction(double fraction);

  void checkCanceled();
}
