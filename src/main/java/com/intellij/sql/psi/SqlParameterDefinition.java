/*
 * Typed definition subtype that adds no members of its own.
 */
package com.intellij.sql.psi;

public interface SqlParameterDefinition extends SqlTypedDefinition {
}
