/*
 * Marker for a statement that is also a definition and a composite element.
 */
package com.intellij.sql.psi;

public interface SqlCreateStatement extends SqlStatement, SqlDefinition, SqlCompositeElement {
}
