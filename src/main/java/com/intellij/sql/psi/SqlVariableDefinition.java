/*
 * Marker interface for a typed definition kind, adding no members.
 */
package com.intellij.sql.psi;

public interface SqlVariableDefinition extends SqlTypedDefinition {
}
