/*
 * Parses a date/time fragment. It finds the fragment's injection host, builds a PSI builder over
 * the chameleon's chars with the lexer the parser definition makes for that host, and then runs
 * the parser the definition makes for the same host.
 */
package com.intellij.sql.dialects.dateTime.psi

import com.intellij.lang.ASTNode
import com.intellij.lang.PsiBuilderFactory
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtilBase
import com.intellij.psi.tree.IFileElementType
import com.intellij.sql.dialects.dateTime.SqlDtLanguage
import com.intellij.sql.dialects.dateTime.SqlDtParserDefinition

/** Parses a fragment with the lexer and grammar of its injection host's dialect. */
object SqlDtFileElementType : IFileElementType("SQL_DT_FILE", SqlDtLanguage) {
  override fun doParseContents(chameleon: ASTNode, psi: PsiElement): ASTNode? {
    // Without a host there is no literal to choose the grammar by, so the parse fails with an
    // exception.
    val host = InjectedLanguageUtilBase.findInjectionHost(psi)
               ?: throw IllegalStateException("Date/time text is parsed only as an injected fragment")
    val definition = SqlDtParserDefinition.INSTANCE
    val builder = PsiBuilderFactory.getInstance().createBuilder(psi.project, chameleon, definition.createLexer(host), SqlDtLanguage, chameleon.chars)
    // parse returns a root node of this type around the parsed content, and that content is its
    // first child.
    return definition.createParser(host).parse(this, builder).firstChildNode
  }
}
