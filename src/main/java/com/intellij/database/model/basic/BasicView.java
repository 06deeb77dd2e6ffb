/*
 * A view object; it reuses the table class, including the temporary flag.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaObject;
import org.jetbrains.annotations.NotNull;

public class BasicView extends BasicTable {
  public BasicView(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }
}
