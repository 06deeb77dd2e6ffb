/*
 * A shared constant listing the object kinds counted as tables or views, materialized views
 * included.
 */
package com.intellij.database.model;

import java.util.Set;

public final class ModelConsts {
  public static final Set<ObjectKind> TABLE_OR_VIEW_KINDS = Set.of(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW);

  private ModelConsts() {
  }
}
