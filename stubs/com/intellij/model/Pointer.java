// Stand-in for the IDE platform type Pointer.
package com.intellij.model;

import org.jetbrains.annotations.Nullable;

/** Finds its target again later; null once the target is gone. */
public interface Pointer<T> {
  @Nullable T dereference();
}
