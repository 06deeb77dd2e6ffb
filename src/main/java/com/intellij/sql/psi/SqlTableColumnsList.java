/*
 * Element that may hold a reference list naming columns.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlTableColumnsList extends SqlElement {
  @Nullable SqlReferenceList getColumnsReferenceList();
}
