/*
 * Clause node that exposes its expressions, which the match-recognize expression turns into the
 * partition columns of its result type.
 */
package com.intellij.sql.psi.impl

import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlMatchPartitionClause

class SqlMatchPartitionClauseImpl(elementType: IElementType) : SqlClauseImpl(elementType), SqlMatchPartitionClause {
   /**
    * Only direct SqlExpression children are collected, in source order; this yields an empty list
    * when there are none.
    */
   override val expressions: List<SqlExpression>
      get() = PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression::class.java) as List<SqlExpression>
}
