/*
 * Element types for the nodes the date/time grammar marks: date, time and time zone. Each one
 * carries the factory that builds its PSI from a node, which is SqlDtElementImpl unless another is
 * given.
 */
package com.intellij.sql.dialects.dateTime.psi

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.sql.dialects.dateTime.SqlDtLanguage
import com.intellij.sql.dialects.dateTime.psi.impl.SqlDtElementImpl

class SqlDtCompositeElementType(debugName: String, val psiFactory: (ASTNode) -> PsiElement = ::SqlDtElementImpl)
  : IElementType(debugName, SqlDtLanguage) {
  companion object {
    @JvmField val DATE = SqlDtCompositeElementType("DATE")
    @JvmField val TIME = SqlDtCompositeElementType("TIME")
    @JvmField val TIME_ZONE = SqlDtCompositeElementType("TIME_ZONE")
  }
}
