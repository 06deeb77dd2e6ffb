package com.intellij.database.types;

import com.intellij.database.model.DasTypedObject;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A type whose values have columns, e.g. a row of a table. */
public interface DasColumniationType extends DasType {
  interface ColumnScope {
    @NotNull List<? extends DasTypedObject> getAllElements();
  }

  /**
   * The columns of a value; getCategory reports any such type as RECORD.
   */
  @NotNull ColumnScope getColumnScope();
}
