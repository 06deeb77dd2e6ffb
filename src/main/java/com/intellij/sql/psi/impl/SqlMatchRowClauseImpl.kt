/*
 * Row clause node that tells whether it contains the ALL keyword, which decides whether source
 * columns appear in the match result.
 */
package com.intellij.sql.psi.impl

import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlCommonKeywords
import com.intellij.sql.psi.SqlMatchRowClause

class SqlMatchRowClauseImpl(elementType: IElementType) : SqlClauseImpl(elementType), SqlMatchRowClause {
   override val isAll: Boolean
      get() = findPsiChildByType(SqlCommonKeywords.SQL_ALL) != null
}
