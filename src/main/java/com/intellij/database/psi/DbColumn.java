/*
 * PSI interface for a column, joining the element and column contracts.
 */
package com.intellij.database.psi;

import com.intellij.database.model.DasColumn;

public interface DbColumn extends DbElement, DasColumn {
}
