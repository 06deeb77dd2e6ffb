package com.intellij.sql.dialects.dateTime

import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

/**
 * Every token belongs to SQLDateTime except BAD_CHARACTER, which is the platform's shared type.
 */
object SqlDtToken {
  @JvmField val NUMBER = IElementType("NUMBER", SqlDtLanguage)
  @JvmField val PLUS = IElementType("PLUS", SqlDtLanguage)
  @JvmField val MINUS = IElementType("MINUS", SqlDtLanguage)
  @JvmField val DOT = IElementType("DOT", SqlDtLanguage)
  @JvmField val SLASH = IElementType("SLASH", SqlDtLanguage)
  @JvmField val COLON = IElementType("COLON", SqlDtLanguage)
  /** The letter T between the date and the time (ISO 8601). */
  @JvmField val GENERIC_DELIMITER = IElementType("GENERIC_DELIMITER", SqlDtLanguage)
  /**
   * A word that is neither T nor a zone name. The grammar accepts it nowhere, so it always ends in
   * an error.
   */
  @JvmField val IDENTIFIER = IElementType("IDENTIFIER", SqlDtLanguage)
  /** A region id such as Europe/Berlin. */
  @JvmField val TIME_ZONE_ID = IElementType("TIME_ZONE_ID", SqlDtLanguage)
  /** A zone name or abbreviation such as UTC or CET. */
  @JvmField val TIME_ZONE_NAME = IElementType("TIME_ZONE_NAME", SqlDtLanguage)
  /** Spaces are part of the literal's syntax, so they are tokens and not skipped white space. */
  @JvmField val SIGNIFICANT_WHITE_SPACE = IElementType("SIGNIFICANT_WHITE_SPACE", SqlDtLanguage)
  @JvmField val BAD_CHARACTER: IElementType = TokenType.BAD_CHARACTER
}
