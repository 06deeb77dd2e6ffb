package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

public interface DasSynonym extends DasObject {
  /** The object the synonym names directly, which may be a synonym again. */
  @Nullable DasObject resolveTarget();

  /**
   * Only one step is followed, so for a synonym of a synonym this returns the synonym kind.
   */
  default @Nullable ObjectKind getTargetObjectKind() {
    DasObject target = resolveTarget();
    return target == null ? null : target.getKind();
  }
}
