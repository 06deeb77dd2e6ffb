package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasObject extends DasNamed {
  @NotNull ObjectKind getKind();

  /**
   * Null by default, which makes the object a root.
   */
  default @Nullable DasObject getDasParent() { return null; }

  /** Children of the given kind, or all children for {@code null}. */
  default @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) { return JBIterable.empty(); }

  /**
   * Null by default, meaning no comment.
   */
  default @Nullable String getComment() { return null; }
}
