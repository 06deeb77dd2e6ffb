package com.intellij.database.model;

import com.intellij.database.util.DasUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public interface DasTable extends DasObject {
  /**
   * By default a table is neither a system table nor temporary.
   */
  default boolean isSystem() { return false; }

  default boolean isTemporary() { return false; }

  /** What the table's keys, foreign keys and indexes say about the column. */
  default @NotNull Set<DasColumn.Attribute> getColumnAttrs(@Nullable DasColumn column) {
    // A null column is passed on unchanged.
    return DasUtil.computeColumnAttrs(this, column);
  }
}
