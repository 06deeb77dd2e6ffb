/*
 * Visitor base in which a clause visit falls through to the element visit, which does nothing.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;

public class SqlVisitor {
  public void visitSqlElement(@NotNull SqlElement element) {
  }

  public void visitSqlClause(@NotNull SqlClause clause) {
    visitSqlElement(clause);
  }
}
