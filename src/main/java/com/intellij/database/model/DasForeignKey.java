/*
 * A foreign key adds a referenced table name, which may be null, and the referenced columns.
 */
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasForeignKey extends DasConstraint {
  @Nullable String getRefTableName();

  @NotNull MultiRef<? extends DasTypedObject> getRefColumns();
}
