/*
 * Column alias PSI; a typed definition with no members of its own.
 */
package com.intellij.sql.psi;

public interface SqlColumnAliasDefinition extends SqlTypedDefinition {
}
