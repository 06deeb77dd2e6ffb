/*
 * Clause node whose pattern symbol references the match-recognize expression can offer as
 * declarations.
 */
package com.intellij.sql.psi.impl

import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlMatchPatternClause

class SqlMatchPatternClauseImpl(elementType: IElementType) : SqlClauseImpl(elementType), SqlMatchPatternClause {
}
