/*
 * Marker interface for a result-set expression kind, adding no members.
 */
package com.intellij.sql.psi;

public interface SqlValuesExpression extends SqlResultSetExpression {
}
