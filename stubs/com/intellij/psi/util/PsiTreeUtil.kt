// Stand-in for the IDE platform Kotlin extensions descendants and elementType.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

val PsiElement.elementType: IElementType?
  get() = PsiUtilCore.getElementType(this)

/** The elements below this one, in depth-first order. */
fun PsiElement.descendants(): Sequence<PsiElement> = sequence {
  var child = firstChild
  while (child != null) {
    yield(child)
    yieldAll(child.descendants())
    child = child.nextSibling
  }
}
