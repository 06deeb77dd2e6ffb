/*
 * A routine's arguments are its `ARGUMENT`-kind children of type `DasArgument`, in child order; it
 * has no return argument unless an implementation overrides this.
 */
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasRoutine extends DasObject {
  /** The arguments in order, the return argument included. */
  default @NotNull Iterable<? extends DasArgument> getArguments() {
    return getDasChildren(ObjectKind.ARGUMENT).filter(DasArgument.class);
  }

  default @Nullable DasArgument getReturnArgument() { return null; }
}
