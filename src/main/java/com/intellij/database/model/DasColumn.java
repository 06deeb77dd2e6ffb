/*
 * A column with a type. Its table is the parent only when that parent is a `DasTable`, otherwise
 * null. The position defaults to zero.
 */
package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

public interface DasColumn extends DasTypedObject {
  enum Attribute { PRIMARY_KEY, CANDIDATE_KEY, FOREIGN_KEY, INDEX, AUTO_GENERATED, COMPUTED }

  default @Nullable DasTable getTable() {
    DasObject parent = getDasParent();
    return parent instanceof DasTable ? (DasTable)parent : null;
  }

  default short getPosition() { return 0; }
}
