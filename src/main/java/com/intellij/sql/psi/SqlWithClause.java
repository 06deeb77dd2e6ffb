/*
 * Marker interface for a clause kind, adding no members beyond SqlClause.
 */
package com.intellij.sql.psi;

public interface SqlWithClause extends SqlClause {
}
