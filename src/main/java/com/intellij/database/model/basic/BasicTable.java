/*
 * A table object with a temporary flag stored as a boolean property.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.DasTable;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import org.jetbrains.annotations.NotNull;

public class BasicTable extends BasicHierarchicalObject implements DasTable {
  public static final BasicMetaPropertyId TEMPORARY = new BasicMetaPropertyId("temporary");

  public BasicTable(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  @Override
  public boolean isTemporary() {
    // True only when the property holds "true"; when it is unset, the table is treated as regular.
    return is(TEMPORARY);
  }

  public void setTemporary(boolean temporary) {
    setFlag(TEMPORARY, temporary);
  }
}
