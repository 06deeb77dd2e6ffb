/*
 * Marker over SqlElement that the statement interfaces extend.
 */
package com.intellij.sql.psi;

public interface SqlStatement extends SqlElement {
}
