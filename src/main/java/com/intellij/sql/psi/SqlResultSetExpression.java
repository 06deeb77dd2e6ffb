/*
 * Common expression supertype of the query and explicit table expressions.
 */
package com.intellij.sql.psi;

public interface SqlResultSetExpression extends SqlExpression {
}
