/*
 * Clause node found as a child of a match-recognize expression; behavior comes from SqlClauseImpl.
 */
package com.intellij.sql.psi.impl

import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlMatchDefineClause

class SqlMatchDefineClauseImpl(elementType: IElementType) : SqlClauseImpl(elementType), SqlMatchDefineClause {
}
