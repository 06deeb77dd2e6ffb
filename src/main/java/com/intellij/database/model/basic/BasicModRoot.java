/*
 * The top object of a model tree; BasicModModel sets its model link, which is otherwise null.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicModRoot extends BasicModElement {
  @Nullable BasicModModel myModel;

  public BasicModRoot(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  public @Nullable BasicModModel getModel() {
    return myModel;
  }
}
