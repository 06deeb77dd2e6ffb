/*
 * Query clause subtype with no members of its own.
 */
package com.intellij.sql.psi;

public interface SqlOrderByClause extends SqlQueryClause {
}
