/*
 * A sequence object with no state beyond the shared element properties.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaObject;
import org.jetbrains.annotations.NotNull;

public class BasicSequence extends BasicHierarchicalObject {
  public BasicSequence(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }
}
