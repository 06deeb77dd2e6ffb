/*
 * Marker definition type that adds no members to SqlDefinition.
 */
package com.intellij.sql.psi;

public interface SqlForeignKeyDefinition extends SqlDefinition {
}
