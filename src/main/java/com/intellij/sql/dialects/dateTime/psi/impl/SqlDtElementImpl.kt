package com.intellij.sql.dialects.dateTime.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiElement

/** The PSI of every date/time composite: the node's data is all it offers. */
class SqlDtElementImpl(private val node: ASTNode) : UserDataHolderBase(), PsiElement {
  override fun getNode(): ASTNode = node

  /**
   * Reports valid whatever the state of the node's tree.
   */
  override fun isValid(): Boolean = true

  override fun toString(): String = "SqlDtElement(${node.elementType})"
}
