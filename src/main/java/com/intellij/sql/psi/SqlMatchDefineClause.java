/*
 * Clause that is also a composite element, adding no members.
 */
package com.intellij.sql.psi;

public interface SqlMatchDefineClause extends SqlClause, SqlCompositeElement {
}
