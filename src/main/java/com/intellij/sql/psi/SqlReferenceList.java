/*
 * SQL element holding an ordered list of reference expressions.
 */
package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SqlReferenceList extends SqlElement {
  @NotNull List<SqlReferenceExpression> getReferenceList();
}
