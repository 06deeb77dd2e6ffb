/*
 * A table column that adds an auto-increment flag; no setter is shown, so the flag is written
 * through the base class's property setters.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import org.jetbrains.annotations.NotNull;

public class BasicTableColumn extends BasicTableOrViewColumn {
  public static final BasicMetaPropertyId AUTO_INC = new BasicMetaPropertyId("autoIncrement");

  public BasicTableColumn(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  public boolean isAutoInc() {
    return is(AUTO_INC);
  }
}
