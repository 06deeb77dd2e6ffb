/*
 * Result-set expression subtype that adds no members of its own.
 */
package com.intellij.sql.psi;

public interface SqlExplicitTableExpression extends SqlResultSetExpression {
}
