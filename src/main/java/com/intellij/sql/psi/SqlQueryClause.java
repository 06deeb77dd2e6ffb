/*
 * Common supertype of the FROM, SELECT, GROUP BY and similar clause interfaces.
 */
package com.intellij.sql.psi;

public interface SqlQueryClause extends SqlClause {
}
