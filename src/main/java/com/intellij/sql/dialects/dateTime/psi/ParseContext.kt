/*
 * Combinators for hand-written date-time parsers, wrapping a PsiBuilder. Each one returns whether
 * it matched, so grammars chain them with boolean operators. Optional and repeated parts use
 * builder markers to undo partial consumption. Error recovery always consumes input and reports
 * success, so callers keep going.
 */
package com.intellij.sql.dialects.dateTime.psi

import com.intellij.lang.PsiBuilder
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.sql.SqlBundle
import com.intellij.sql.dialects.dateTime.SqlDtToken

class ParseContext(val builder: PsiBuilder) {
  fun consume(): Boolean {
    builder.advanceLexer()
    return true
  }

  fun consumeSpaces(): Boolean = maybe(SqlDtToken.SIGNIFICANT_WHITE_SPACE)

  /**
   * Two spaces still match and are consumed, but they are wrapped in an error saying multiple
   * spaces are not allowed.
   */
  fun singleSpace(): Boolean = tok(SqlDtToken.SIGNIFICANT_WHITE_SPACE) { text -> "multiple spaces are not allowed".takeIf { text != " " } }

  /**
   * A token that fails validation is still consumed and still counts as a match. The error marker
   * covers just that token, so the parse continues past it.
   */
  fun tok(predicate: (IElementType) -> Boolean, validate: ParseContext.(String) -> String? = { _ -> null }): Boolean {
    val elementType = builder.tokenType ?: return false
    if (!predicate(elementType)) return false
    val tokenText = builder.tokenText!!
    val validationError = this.validate(tokenText)
    if (validationError != null) {
      val errorMark = builder.mark()
      builder.advanceLexer()
      errorMark.error(validationError)
    }
    else {
      builder.advanceLexer()
    }
    return true
  }

  fun tok(type: IElementType, validate: ParseContext.(String) -> String? = { _ -> null }): Boolean {
    return tok({ it == type }, validate)
  }

  fun tok(types: TokenSet, validate: ParseContext.(String) -> String? = { _ -> null }): Boolean {
    return tok({ types.contains(it) }, validate)
  }

  fun maybe(type: IElementType): Boolean = maybe(true) { tok(type) }

  fun maybe(types: TokenSet): Boolean = maybe(true) { tok(types) }

  /**
   * When optional, this always returns true. If the body fails, rollbackTo undoes whatever it
   * consumed, so a failed optional part leaves no trace.
   */
  fun maybe(isOptional: Boolean = true, body: ParseContext.() -> Boolean): Boolean {
    if (!isOptional) {
      return body(this)
    }

    val mark = builder.mark()
    if (body(this)) {
      mark.drop()
    }
    else {
      mark.rollbackTo()
    }
    return true
  }

  fun some(type: IElementType): Boolean = some { tok(type) }

  fun some(types: TokenSet): Boolean = some { tok(types) }

  /**
   * One or more matches. The first must succeed. Repetition stops at the first failure or at end
   * of input.
   */
  fun some(body: ParseContext.() -> Boolean): Boolean {
    if (!body(this)) return false
    while (!builder.eof()) {
      if (!body(this)) return true
    }
    return true
  }

  /**
   * Without expected, a failure is rolled back and reported as false. With it, tokens are skipped
   * one at a time until the body matches. The skipped tokens become an error just before the new
   * element. If it never matches, everything to the end becomes the error.
   */
  fun elem(root: IElementType, expected: String? = null, body: (ParseContext) -> Boolean): Boolean {
    val mark = builder.mark()
    if (body(this)) {
      mark.done(root)
      return true
    }

    if (expected == null) {
      mark.rollbackTo()
      return false
    }

    // The error marker is created before mark, so rolling mark back does not discard it.
    val err = mark.precede()
    mark.rollbackTo()

    while (!builder.eof()) {
      builder.advanceLexer()
      val successMark = builder.mark()
      if (body(this)) {
        successMark.done(root)
        err.errorBefore(SqlBundle.message("sql.dt.parse.expected", expected), successMark)
        return true
      }
      successMark.rollbackTo()
    }

    err.error(SqlBundle.message("sql.dt.parse.expected", expected))
    return true
  }

  fun error(expected: String): Boolean {
    builder.error(SqlBundle.message("sql.dt.parse.expected", expected))
    return true
  }

  /**
   * Skips up to, but not including, skipUntil, marking the skipped tokens as an error. At end of
   * input it reports false.
   */
  fun recoverUpTo(skipUntil: IElementType, expected: String): Boolean {
    if (builder.eof()) return false

    val err = builder.mark()
    while (!builder.eof() && builder.tokenType != skipUntil) {
      builder.advanceLexer()
    }
    err.error(SqlBundle.message("sql.dt.parse.expected", expected))
    return true
  }

  inline fun Boolean.onTrue(action: () -> Unit): Boolean {
    if (this) action()
    return this
  }
}
