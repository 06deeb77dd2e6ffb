/*
 * A constraint names its columns through a `MultiRef`; its table is the parent only if that parent
 * is a `DasTable`.
 */
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasConstraint extends DasObject {
  @NotNull MultiRef<? extends DasTypedObject> getColumnsRef();

  default @Nullable DasTable getTable() {
    DasObject parent = getDasParent();
    return parent instanceof DasTable ? (DasTable)parent : null;
  }
}
