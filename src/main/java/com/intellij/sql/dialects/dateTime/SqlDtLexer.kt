/*
 * Turns date/time text into tokens for the FlexLexer interface. reset sets the buffer, the end and
 * the start position, and each advance then begins where the last token ended and returns one
 * token, or null at the end. A run of digits or a run of whitespace each makes a single token. A
 * run of letters and underscores becomes a region id when slashes join it to more words, the
 * delimiter when it is T or t, a zone name when java.time knows it, and otherwise an identifier.
 * Every other char is a token of one char.
 */
package com.intellij.sql.dialects.dateTime

import com.intellij.lexer.FlexLexer
import com.intellij.psi.tree.IElementType
import java.time.ZoneId

/** Splits date/time text into numbers, signs, spaces and words (zone ids, zone names, the T delimiter). */
class SqlDtLexer : FlexLexer {
  private var buffer: CharSequence = ""
  private var end = 0
  private var tokenStart = 0
  private var tokenEnd = 0
  private var state = 0

  override fun yybegin(state: Int) {
    this.state = state
  }

  override fun yystate(): Int = state

  override fun getTokenStart(): Int = tokenStart

  override fun getTokenEnd(): Int = tokenEnd

  override fun reset(buf: CharSequence, start: Int, end: Int, initialState: Int) {
    buffer = buf
    this.end = end
    tokenStart = start
    // Setting tokenEnd to start makes the first advance begin at start.
    tokenEnd = start
    state = initialState
  }

  override fun advance(): IElementType? {
    tokenStart = tokenEnd
    if (tokenStart >= end) return null
    val c = buffer[tokenStart]
    var i = tokenStart + 1
    val type = when {
      c.isDigit() -> {
        while (i < end && buffer[i].isDigit()) i++
        SqlDtToken.NUMBER
      }
      c.isWhitespace() -> {
        while (i < end && buffer[i].isWhitespace()) i++
        SqlDtToken.SIGNIFICANT_WHITE_SPACE
      }
      isWordChar(c) -> {
        i = wordEnd(i)
        var region = false
        // Europe/Berlin and America/Argentina/Buenos_Aires each become one TIME_ZONE_ID. A slash
        // that is not followed by a letter or underscore ends the word and is lexed next as SLASH.
        while (i + 1 < end && buffer[i] == '/' && isWordChar(buffer[i + 1])) {
          i = wordEnd(i + 1)
          region = true
        }
        val word = buffer.subSequence(tokenStart, i).toString()
        when {
          region -> SqlDtToken.TIME_ZONE_ID
          word.equals("T", ignoreCase = true) -> SqlDtToken.GENERIC_DELIMITER
          isZoneName(word) -> SqlDtToken.TIME_ZONE_NAME
          else -> SqlDtToken.IDENTIFIER
        }
      }
      c == '+' -> SqlDtToken.PLUS
      c == '-' -> SqlDtToken.MINUS
      c == '.' -> SqlDtToken.DOT
      c == '/' -> SqlDtToken.SLASH
      c == ':' -> SqlDtToken.COLON
      else -> SqlDtToken.BAD_CHARACTER
    }
    // Single-char tokens keep i at tokenStart + 1, so they are one char long.
    tokenEnd = i
    return type
  }

  private fun isWordChar(c: Char) = c.isLetter() || c == '_'

  private fun wordEnd(from: Int): Int {
    var i = from
    while (i < end && isWordChar(buffer[i])) i++
    return i
  }

  private fun isZoneName(word: String): Boolean {
    val upper = word.uppercase()
    // The word is upper-cased before all three checks, so utc, est and z match as UTC, EST and Z.
    return upper == "Z" || ZoneId.SHORT_IDS.containsKey(upper) || ZoneId.getAvailableZoneIds().contains(upper)
  }
}
