/*
 * Gives the name casing for objects of a kind, optionally within a context object.
 */
package com.intellij.database.model;

import com.intellij.database.util.Casing;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CasingProvider {
  @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context);
}
