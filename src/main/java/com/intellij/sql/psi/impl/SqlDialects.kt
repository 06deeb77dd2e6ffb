package com.intellij.sql.psi.impl

import com.intellij.psi.PsiElement
import com.intellij.sql.dialects.SqlLanguageDialectEx

/** The dialect of the file this element belongs to (through injection hosts and contexts), or the default one. */
val PsiElement.sqlDialect: SqlLanguageDialectEx
  get() = SqlImplUtil.getSqlDialectSafe(this)
