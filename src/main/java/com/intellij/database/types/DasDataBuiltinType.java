package com.intellij.database.types;

import org.jetbrains.annotations.NotNull;

/** A type the DBMS has built in, named by its data type. */
public interface DasDataBuiltinType extends DasType {
  /**
   * UNKNOWN when the type name is not in the type system's category table.
   */
  @NotNull DasTypeCategory getCategory();
}
