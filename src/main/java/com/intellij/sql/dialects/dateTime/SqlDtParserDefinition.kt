/*
 * Parser definition for the date-time language. Its lexer and parser come from the date-time
 * helper of the SQL dialect of an injection host, not from a project. PSI elements are built by
 * the composite element types themselves.
 */
package com.intellij.sql.dialects.dateTime

import com.intellij.lang.ASTFactory
import com.intellij.lang.ASTNode
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiParser
import com.intellij.lexer.FlexAdapter
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.sql.dialects.dateTime.psi.SqlDtCompositeElementType
import com.intellij.sql.dialects.dateTime.psi.SqlDtFileElementType
import com.intellij.sql.dialects.dateTime.psi.impl.SqlDtFileImpl
import com.intellij.sql.psi.impl.sqlDialect

class SqlDtParserDefinition : ASTFactory(), ParserDefinition {
  override fun getFileNodeType(): IFileElementType {
    return SqlDtFileElementType
  }

  override fun getCommentTokens(): TokenSet {
    return TokenSet.EMPTY
  }

  override fun getStringLiteralElements(): TokenSet {
    return TokenSet.EMPTY
  }

  /**
   * The project-only overloads throw on every call, so callers reach the lexer and parser through
   * the host-based overloads below.
   */
  override fun createLexer(project: Project): Lexer {
    throw IllegalStateException("This method should not be called")
  }

  override fun createParser(project: Project): Nothing {
    throw IllegalStateException("This method should not be called")
  }

  fun createLexer(host: PsiLanguageInjectionHost): FlexAdapter {
    // The host's SQL dialect picks the helper, so the same fragment text can be lexed differently
    // per dialect.
    return FlexAdapter(getDateTimeHelperOrFail(host.sqlDialect).createLexer(host))
  }

  fun createParser(host: PsiLanguageInjectionHost): PsiParser {
    return getDateTimeHelperOrFail(host.sqlDialect).createParser(host)
  }

  override fun createFile(viewProvider: FileViewProvider): PsiFile {
    return SqlDtFileImpl(viewProvider)
  }

  /**
   * Each composite element type carries its own psiFactory, and any other node type throws.
   */
  override fun createElement(node: ASTNode): PsiElement {
    val type = node.getElementType()
    if (type is SqlDtCompositeElementType) {
      return type.psiFactory(node)
    }
    throw IllegalStateException("Unexpected element type: $type")
  }

  /**
   * Only significant whitespace becomes a PsiWhiteSpaceImpl leaf; for every other token type this
   * returns null.
   */
  override fun createLeaf(type: IElementType, text: CharSequence): LeafElement? {
    return if (type == SqlDtToken.SIGNIFICANT_WHITE_SPACE) PsiWhiteSpaceImpl(text) else null
  }

  companion object {
    /**
     * Resolved once on first use. The cast holds only if the definition registered for
     * SqlDtLanguage is this class.
     */
    val INSTANCE by lazy { LanguageParserDefinitions.INSTANCE.forLanguage(SqlDtLanguage) as SqlDtParserDefinition }
  }
}
