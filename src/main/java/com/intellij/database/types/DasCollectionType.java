/*
 * A collection type exposes the type of the elements it holds.
 */
package com.intellij.database.types;

import org.jetbrains.annotations.NotNull;

public interface DasCollectionType extends DasType {
  @NotNull DasType getElementType();
}
