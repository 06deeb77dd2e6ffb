/*
 * Anything with a non-null name, which counts as unquoted unless an implementation overrides this.
 */
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public interface DasNamed {
  @NotNull String getName();

  default boolean isQuoted() { return false; }
}
