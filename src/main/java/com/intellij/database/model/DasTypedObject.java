/*
 * A model object with a non-null type; it allows nulls and has no default unless an implementation
 * overrides this.
 */
package com.intellij.database.model;

import com.intellij.database.types.DasType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasTypedObject extends DasObject {
  @NotNull DasType getDasType();

  default boolean isNotNull() { return false; }

  default @Nullable String getDefault() { return null; }
}
