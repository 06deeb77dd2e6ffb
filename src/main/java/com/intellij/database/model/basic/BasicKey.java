/*
 * A primary or unique key that stores its column names as one comma-joined property. It also
 * provides the helper that keys, indexes and foreign keys all use to turn a list of names into a
 * column reference.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A primary or unique key. */
public class BasicKey extends BasicModElement implements DasTableKey {
  /**
   * BasicIndex and BasicForeignKey use this same id for their own column lists.
   */
  public static final BasicMetaPropertyId COLUMNS = new BasicMetaPropertyId("columns");
  public static final BasicMetaPropertyId PRIMARY = new BasicMetaPropertyId("primary");

  public BasicKey(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  public @NotNull List<String> getColNames() {
    return getList(COLUMNS);
  }

  public void setColNames(@NotNull Iterable<String> names) {
    // Example: [id, name] is stored as "id,name".
    setList(COLUMNS, names);
  }

  @Override
  public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    return columnsRef(getColNames());
  }

  /** Names of columns of the element's table. */
  static @NotNull MultiRef<BasicTableOrViewColumn> columnsRef(@NotNull List<String> names) {
    // Each iteration wraps the captured list again; only the names are carried, and no column
    // objects are looked up here.
    return () -> JBIterable.from(names);
  }

  @Override
  public boolean isPrimary() {
    // True only when the property holds "true".
    return is(PRIMARY);
  }

  public void setPrimary(boolean primary) {
    setFlag(PRIMARY, primary);
  }
}
