/*
 * Expression subtype that adds no members of its own.
 */
package com.intellij.sql.psi;

public interface SqlJoinExpression extends SqlExpression {
}
