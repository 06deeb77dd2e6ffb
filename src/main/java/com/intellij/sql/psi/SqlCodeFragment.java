/*
 * Marks SQL files that are code fragments; declares no members.
 */
package com.intellij.sql.psi;

public interface SqlCodeFragment extends SqlFile {
}
