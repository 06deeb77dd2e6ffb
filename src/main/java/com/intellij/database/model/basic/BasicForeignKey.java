/*
 * A foreign key that stores its own column names and the referenced column names as comma-joined
 * properties. It holds the referenced table twice: as the text written in the definition and as a
 * resolved object reference. Until that reference is set, or after the referenced table is
 * dropped, getRefTableName falls back to the last segment of the written text.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class BasicForeignKey extends BasicModElement implements DasForeignKey {
  /** The referenced table as written: {@code t} or {@code s.t}. */
  public static final BasicMetaPropertyId REF_TABLE = new BasicMetaPropertyId("refTable");
  /**
   * Stored comma-joined, in the same way as BasicKey.COLUMNS.
   */
  public static final BasicMetaPropertyId REF_COLUMNS = new BasicMetaPropertyId("refColumns");

  /**
   * Set from outside through setRefTable; it is independent of the REF_TABLE text.
   */
  private @Nullable BasicTable myRefTable;

  public BasicForeignKey(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  public @NotNull List<String> getColNames() {
    // Uses the same COLUMNS id as keys and indexes, so all three export their column list under
    // one property name.
    return getList(BasicKey.COLUMNS);
  }

  public void setColNames(@NotNull Iterable<String> names) {
    setList(BasicKey.COLUMNS, names);
  }

  public @NotNull List<String> getRefColNames() {
    return getList(REF_COLUMNS);
  }

  public void setRefColNames(@NotNull Iterable<String> names) {
    setList(REF_COLUMNS, names);
  }

  @Override
  public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    return BasicKey.columnsRef(getColNames());
  }

  @Override
  public @NotNull MultiRef<? extends DasTypedObject> getRefColumns() {
    return BasicKey.columnsRef(getRefColNames());
  }

  /** The referenced table once materialized, while it is in the model. */
  public @Nullable BasicTable getRefTable() {
    // A dropped table is hidden here but not cleared, so the field keeps the old reference.
    return myRefTable == null || myRefTable.isDropped() ? null : myRefTable;
  }

  public void setRefTable(@Nullable BasicTable table) {
    myRefTable = table;
  }

  @Override
  public @Nullable String getRefTableName() {
    BasicTable table = getRefTable();
    if (table != null) return table.getName();
    String ref = get(REF_TABLE);
    // Example: "s.t" gives "t". Text without a dot is returned whole, because lastIndexOf returns
    // -1.
    return ref == null ? null : ref.substring(ref.lastIndexOf('.') + 1);
  }
}
