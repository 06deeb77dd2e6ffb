/*
 * Marker PSI interface for code block elements; declares no members.
 */
package com.intellij.sql.psi;

public interface SqlCodeBlockElement extends SqlElement {
}
