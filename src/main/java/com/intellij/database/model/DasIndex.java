/*
 * An index names its columns through a `MultiRef` and is non-unique unless an implementation
 * overrides this.
 */
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public interface DasIndex extends DasObject {
  @NotNull MultiRef<? extends DasTypedObject> getColumnsRef();

  default boolean isUnique() { return false; }
}
