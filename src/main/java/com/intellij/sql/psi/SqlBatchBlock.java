/*
 * Marker PSI interface over SqlElement for batch blocks; declares no members.
 */
package com.intellij.sql.psi;

public interface SqlBatchBlock extends SqlElement {
}
