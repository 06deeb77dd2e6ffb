/*
 * Clause that also acts as a DasObject, adding no members.
 */
package com.intellij.sql.psi;

import com.intellij.database.model.DasObject;

public interface SqlRenameToClause extends SqlClause, DasObject {
}
