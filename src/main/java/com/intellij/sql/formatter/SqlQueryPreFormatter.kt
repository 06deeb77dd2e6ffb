/*
 * Collects text edits that reshape an SQL query before formatting, driven by code style settings,
 * without changing the tree. processQuery first runs an alias pass that inserts or removes the AS
 * keyword in top-level AS expressions, then a comma pass that moves commas across line comments
 * between expressions. Each pass matches short sibling runs through
 * SqlPreFormatHelper.findSubSequence and appends Change objects to the caller's changes
 * collection, using offsets of the unmodified text, so the caller applies them afterwards.
 */
package com.intellij.sql.formatter

import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings
import com.intellij.sql.psi.SqlCommonKeywords
import com.intellij.sql.psi.SqlCommonTokens
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlTokens

class SqlQueryPreFormatter(settings: SqlCodeStyleSettings, private val changes: MutableCollection<Change>) {
  private val useAsWord = settings.SELECT_USE_AS_WORD
  /**
   * KEYWORD_CASE 1, 2 and 5 fix the spelling of an inserted keyword; any other value leaves it
   * null, so processClauseAS takes the case from the keywords already in the query.
   */
  private val AS = when (settings.KEYWORD_CASE) {
    1 -> "as"
    2 -> "AS"
    5 -> "As"
    else -> null as String?
  }
  // -1 in SELECT_EL_COMMA means "same as the general query setting"
  private val commaPosition =
    if (settings.SELECT_EL_COMMA == -1) settings.QUERY_EL_COMMA else settings.SELECT_EL_COMMA
  /**
   * Only values 1 and 2 enable comma moving, and they exclude each other, so at most one loop in
   * processQueryForCommas runs.
   */
  private val comma1st = commaPosition == 1
  private val commaLast = commaPosition == 2
  private val commaProcessing = comma1st || commaLast

  fun processQuery(queryElement: PsiElement) {
    // useAsWord 1 inserts AS and 2 removes it; a larger value still scans the query but adds no
    // change.
    if (useAsWord > 0) {
      processQueryForKeywordAS(queryElement)
    }
    if (commaProcessing) {
      processQueryForCommas(queryElement)
    }
  }

  private fun processQueryForKeywordAS(queryElement: PsiElement) {
    var e = queryElement.firstChild
    while (e != null) {
      // Only direct children of the query are checked, so AS expressions nested deeper are left as
      // they are.
      if (e.elementType === SqlCompositeElementTypes.SQL_AS_EXPRESSION) processClauseAS(queryElement, e)
      e = e.nextSibling
    }
  }

  private fun processClauseAS(queryElement: PsiElement, asExpressionElement: PsiElement) {
    val expressionFirstChild = (asExpressionElement.firstChild ?: return)
    when (useAsWord) {
      1 -> {
        // expression followed directly by an alias: insert the AS keyword
        val functions = arrayOf({ it: PsiElement -> it is SqlExpression },
                                { it: PsiElement -> it.elementType === SqlCompositeElementTypes.SQL_IDENTIFIER }
        )
        // A match is an expression followed by an identifier, e.g. `price p`; AS and a space go at
        // the identifier's start, giving `price AS p`.
        val s = SqlPreFormatHelper.findSubSequence(expressionFirstChild, functions)

        if (s != null) {
          assert(s.size == 2)
          val word = AS ?: if (SqlPreFormatHelper.whetherKeywordsUpper(queryElement)) "AS" else "as"
          changes.add(Change.insert(s[1].textRange.startOffset, "$word "))
        }
      }
      2 -> {
        // expression AS alias: remove the AS keyword
        val functions = arrayOf({ it: PsiElement -> it is SqlExpression },
                                { it: PsiElement -> it.elementType === SqlCommonKeywords.SQL_AS },
                                { it: PsiElement -> it.elementType === SqlCompositeElementTypes.SQL_IDENTIFIER }
        )

        val s = SqlPreFormatHelper.findSubSequence(expressionFirstChild, functions)

        if (s != null) {
          assert(s.size == 3)
          val r = s[1].textRange
          // Only the keyword's own range is deleted; the whitespace around it stays.
          changes.add(Change.delete(r))
        }
      }
    }
  }

  private fun processQueryForCommas(queryElement: PsiElement) {
    var begin = queryElement.firstChild ?: return
    if (comma1st) {
      // move a trailing comma past the line comment so it starts the next line
      do {
        val functions = arrayOf({ it: PsiElement -> it is SqlExpression },
                                { it: PsiElement -> it.elementType === SqlCommonTokens.SQL_COMMA },
                                { it: PsiElement -> it.elementType === SqlTokens.SQL_LINE_COMMENT },
                                { it: PsiElement -> it is SqlExpression }
        )
        // The loop has no other exit: it ends only when no further match exists.
        val s = SqlPreFormatHelper.findSubSequence(begin, functions) ?: return
        assert(s.size == 4)

        val ch1 = Change.delete(s[1].textRange)
        // The comma is removed from before the comment and put after it on a new line, so it leads
        // the next expression.
        val ch2 = Change.insertAfter(s[2].textRange, "\n,")
        changes.add(ch1)
        changes.add(ch2)
        // Restarting at the last matched expression lets a chain such as `a, -- x` / `b, -- y` /
        // `c` yield edits for both commas.
        begin = s[3]
      }
      while (true)
    }
    if (commaLast) {
      // move a leading comma before the line comment so it ends the previous line
      do {
        val functions = arrayOf({ it: PsiElement -> it is SqlExpression },
                                { it: PsiElement -> it.elementType === SqlTokens.SQL_LINE_COMMENT },
                                { it: PsiElement -> it.elementType === SqlCommonTokens.SQL_COMMA },
                                { it: PsiElement -> it is SqlExpression }
        )
        val s = SqlPreFormatHelper.findSubSequence(begin, functions) ?: return
        assert(s.size == 4)

        // For `a -- x` / `, b` this adds ", " before the comment and drops the leading comma, so
        // the comma ends the line of `a`.
        val ch1 = Change.insertBefore(s[1].textRange, ", ")
        val ch2 = Change.delete(s[2].textRange)
        changes.add(ch1)
        changes.add(ch2)
        begin = s[3]
      }
      while (true)
    }
  }
}
