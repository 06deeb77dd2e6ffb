/*
 * Column definition PSI that is both a typed definition and a DasColumn.
 */
package com.intellij.sql.psi;

import com.intellij.database.model.DasColumn;

public interface SqlColumnDefinition extends SqlTypedDefinition, DasColumn {
}
