/*
 * Query clause subtype that adds nothing to SqlQueryClause.
 */
package com.intellij.sql.psi;

public interface SqlHavingClause extends SqlQueryClause {
}
