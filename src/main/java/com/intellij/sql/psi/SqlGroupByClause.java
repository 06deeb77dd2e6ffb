/*
 * Query clause subtype with no members beyond SqlQueryClause.
 */
package com.intellij.sql.psi;

public interface SqlGroupByClause extends SqlQueryClause {
}
