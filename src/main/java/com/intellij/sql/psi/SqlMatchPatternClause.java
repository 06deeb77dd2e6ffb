/*
 * Clause subtype with no members of its own.
 */
package com.intellij.sql.psi;

public interface SqlMatchPatternClause extends SqlClause {
}
