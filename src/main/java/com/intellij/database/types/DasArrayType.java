/*
 * An array type exposes the type of each of its elements.
 */
package com.intellij.database.types;

import org.jetbrains.annotations.NotNull;

public interface DasArrayType extends DasType {
  @NotNull DasType getComponentType();
}
