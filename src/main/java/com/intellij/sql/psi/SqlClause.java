/*
 * Marker PSI interface that groups clause elements; declares no members.
 */
package com.intellij.sql.psi;

public interface SqlClause extends SqlElement {
}
