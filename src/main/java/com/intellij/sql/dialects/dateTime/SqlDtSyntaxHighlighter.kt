/*
 * Syntax highlighting for date-time fragments. The lexer is borrowed from the parser definition
 * through the injection host of the highlighted file, so tokens match the host's dialect. Token
 * types are mapped onto existing SQL colour keys.
 */
package com.intellij.sql.dialects.dateTime

import com.intellij.lexer.EmptyLexer
import com.intellij.lexer.Lexer
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtilBase
import com.intellij.psi.tree.IElementType
import com.intellij.sql.editor.SqlColors

/** Highlights date-time fragments, lexing them through the injection host of the edited file. */
class SqlDtSyntaxHighlighter(private val project: Project?, private val virtualFile: VirtualFile?) : SyntaxHighlighterBase() {
  override fun getHighlightingLexer(): Lexer {
    // With no project or file there is no host to pick a dialect from, so nothing is highlighted.
    if (project == null || virtualFile == null) {
      return EmptyLexer()
    }
    // A file that is not an injected fragment has no host and gets the empty lexer as well.
    val injectionHost = InjectedLanguageUtilBase.findInjectionHost(virtualFile) ?: return EmptyLexer()
    return SqlDtParserDefinition.INSTANCE.createLexer(injectionHost)
  }

  override fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey> {
    var key: TextAttributesKey? = null
    // Every separator token shares the comma colour.
    if (tokenType == SqlDtToken.PLUS ||
        tokenType == SqlDtToken.MINUS ||
        tokenType == SqlDtToken.DOT ||
        tokenType == SqlDtToken.SLASH ||
        tokenType == SqlDtToken.COLON ||
        tokenType == SqlDtToken.GENERIC_DELIMITER) {
      key = SqlColors.SQL_COMMA
    }
    else if (tokenType == SqlDtToken.NUMBER) {
      key = SqlColors.SQL_NUMBER
    }
    else if (tokenType == SqlDtToken.IDENTIFIER || tokenType == SqlDtToken.TIME_ZONE_ID || tokenType == SqlDtToken.TIME_ZONE_NAME) {
      key = SqlColors.SQL_IDENT
    }
    else if (tokenType == SqlDtToken.BAD_CHARACTER) {
      key = SqlColors.SQL_BAD_CHARACTER
    }
    // Token types that match no branch leave key null, and pack turns a null key into no
    // highlighting.
    return pack(key)
  }
}
