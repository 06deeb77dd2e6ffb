/*
 * A type system supplies at least its integer type to callers.
 */
package com.intellij.database.types;

import org.jetbrains.annotations.NotNull;

public interface DasTypeSystem {
  @NotNull DasType getIntType();
}
