/*
 * An index that stores its column names under the shared COLUMNS id and keeps a uniqueness flag.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class BasicIndex extends BasicModElement implements DasIndex {
  public static final BasicMetaPropertyId UNIQUE = new BasicMetaPropertyId("unique");

  public BasicIndex(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  public @NotNull List<String> getColNames() {
    return getList(BasicKey.COLUMNS);
  }

  public void setColNames(@NotNull Iterable<String> names) {
    setList(BasicKey.COLUMNS, names);
  }

  @Override
  public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    // Built from the stored names only; this does not look up the table's columns.
    return BasicKey.columnsRef(getColNames());
  }

  @Override
  public boolean isUnique() {
    return is(UNIQUE);
  }

  public void setUnique(boolean unique) {
    // Passing false removes the property instead of storing "false".
    setFlag(UNIQUE, unique);
  }
}
