/*
 * Clause PSI that refers to one column through a nullable reference.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlColumnDetailsClause extends SqlClause {
  @Nullable SqlReferenceExpression getColumnRef();
}
