/*
 * PSI interface for a table, joining the element and table contracts.
 */
package com.intellij.database.psi;

import com.intellij.database.model.DasTable;

public interface DbTable extends DbElement, DasTable {
}
