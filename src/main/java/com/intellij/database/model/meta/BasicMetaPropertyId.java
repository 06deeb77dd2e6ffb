package com.intellij.database.model.meta;

import org.jetbrains.annotations.NotNull;

/** A property of model objects; ids are single objects, compared by identity. */
public final class BasicMetaPropertyId {
  public final String name;

  /**
   * No equals override: two ids with the same name are still different ids.
   */
  public BasicMetaPropertyId(@NotNull String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
