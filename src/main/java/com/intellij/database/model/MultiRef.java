package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** Objects referred to by name, e.g. the columns of a key. */
public interface MultiRef<T extends DasObject> {
  /**
   * Only the names are held; no objects are resolved here.
   */
  @NotNull JBIterable<String> names();
}
