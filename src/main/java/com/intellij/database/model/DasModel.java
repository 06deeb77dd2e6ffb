/*
 * A model lists its root objects and gives name casing; by default it has no current root
 * namespace.
 */
package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasModel extends CasingProvider {
  @NotNull JBIterable<? extends DasObject> getModelRoots();

  default @Nullable DasNamespace getCurrentRootNamespace() { return null; }
}
