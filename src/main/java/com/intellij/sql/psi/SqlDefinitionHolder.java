/*
 * Marker over SqlElement that adds no members of its own.
 */
package com.intellij.sql.psi;

public interface SqlDefinitionHolder extends SqlElement {
}
