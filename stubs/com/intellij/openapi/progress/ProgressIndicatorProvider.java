// Stand-in for the IDE platform type ProgressIndicatorProvider.
package com.intellij.openapi.progress;

import org.jetbrains.annotations.Nullable;

public final class ProgressIndicatorProvider {
  private ProgressIndicatorProvider() {
  }

  // The host runs its jobs without a progress UI, so no indicator is ever current.
  public static @Nullable ProgressIndicator getGlobalProgressIndicator() {
    return null;
  }
}
