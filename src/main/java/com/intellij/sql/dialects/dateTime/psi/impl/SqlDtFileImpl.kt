/*
 * PSI file of a date/time fragment; its element type and content type are both
 * SqlDtFileElementType.
 */
package com.intellij.sql.dialects.dateTime.psi.impl

import com.intellij.psi.FileViewProvider
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.sql.dialects.dateTime.psi.SqlDtFileElementType

class SqlDtFileImpl(viewProvider: FileViewProvider) : PsiFileImpl(SqlDtFileElementType, SqlDtFileElementType, viewProvider) {
  override fun toString(): String = "SqlDtFile"
}
