package com.intellij.sql.dialects.dateTime

import com.intellij.lang.PsiParser
import com.intellij.lexer.FlexLexer
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiUtilCore
import com.intellij.sql.SqlBundle
import com.intellij.sql.dialects.SqlLanguageDialectEx
import com.intellij.sql.dialects.dateTime.psi.ParseContext
import com.intellij.sql.dialects.dateTime.psi.SqlDtCompositeElementType
import com.intellij.sql.dialects.dateTime.psi.parser
import com.intellij.sql.psi.SqlCompositeElementTypes
import java.time.ZoneId

/**
 * The lexer and grammar of date/time literals of a dialect. This one reads the standard forms:
 * DATE 'yyyy-mm-dd', TIME 'hh:mm[:ss[.f]][zone]', TIMESTAMP 'date[ |T]time[zone]', where the zone is
 * an offset (+02:00), a name (UTC) or a region id (Europe/Berlin), after a single space or none.
 */
open class SqlDateTimeLanguageHelper {
  /**
   * The host is not used here; an overriding dialect can choose its lexer per host.
   */
  open fun createLexer(host: PsiLanguageInjectionHost): FlexLexer = SqlDtLexer()

  open fun createParser(host: PsiLanguageInjectionHost): PsiParser {
    // The kind is read once, before the grammar runs. A null kind falls to the TIMESTAMP branch
    // below.
    val kind = dateTimeLiteralKind(host)
    return parser {
      // A timestamp can be a bare date. Otherwise the time follows one space or the T delimiter,
      // and a trailing space alone fails.
      when (kind) {
        "DATE" -> date()
        "TIME" -> timeWithZone()
        else -> date() && (builder.eof() || (singleSpace() || tok(SqlDtToken.GENERIC_DELIMITER)) && timeWithZone())
      }
    }
  }
}

/**
 * Throws IllegalStateException for a dialect without date/time literals, so callers that may meet
 * such dialects check dateTimeHelper first, as the injector does.
 */
fun getDateTimeHelperOrFail(dialect: SqlLanguageDialectEx): SqlDateTimeLanguageHelper =
  dialect.dateTimeHelper ?: throw IllegalStateException("The dialect ${dialect.displayName} has no date/time literals")

/** DATE, TIME or TIMESTAMP when the host is the string of such a literal, else null. */
fun dateTimeLiteralKind(host: PsiElement): String? {
  val literal = host.parent ?: return null
  if (PsiUtilCore.getElementType(literal) != SqlCompositeElementTypes.SQL_LITERAL_EXPRESSION) return null
  val keyword = literal.firstChild
  // If the host is the literal's first child, no keyword precedes the string.
  if (keyword == null || keyword == host) return null
  // The match ignores case, so date 'x' counts as DATE. uppercase() does not depend on the locale.
  return keyword.text.uppercase().takeIf { it == "DATE" || it == "TIME" || it == "TIMESTAMP" }
}

private fun message(key: String, vararg params: Any): String = SqlBundle.message(key, *params)

/** Marks the matched tokens as an element; a failed body keeps what it consumed, so the caller sees where the text stopped. */
private inline fun ParseContext.node(type: IElementType, body: ParseContext.() -> Boolean): Boolean {
  val mark = builder.mark()
  val matched = body()
  if (matched) mark.done(type) else mark.drop()
  return matched
}

private fun ParseContext.at(type: IElementType) = builder.tokenType == type

/**
 * A value outside min..max is an error, as is one that does not fit an Int. The check returns null
 * to accept. Example: month 13 reports the range 1 to 12.
 */
private fun ParseContext.number(part: String, min: Int, max: Int): Boolean = tok(SqlDtToken.NUMBER) { text ->
  val value = text.toIntOrNull()
  if (value != null && value in min..max) null
  else message("sql.dt.parse.out.of.range", message(part), min.toString(), max.toString())
}

private fun ParseContext.date(): Boolean = node(SqlDtCompositeElementType.DATE) {
  // Each part is checked only against its own range, so the day is not compared with the month or
  // year.
  number("sql.dt.parse.year", 1, 9999) && tok(SqlDtToken.MINUS) &&
  number("sql.dt.parse.month", 1, 12) && tok(SqlDtToken.MINUS) &&
  number("sql.dt.parse.day", 1, 31)
}

private fun ParseContext.time(): Boolean = node(SqlDtCompositeElementType.TIME) {
  // Seconds are optional, and a fraction is read only after seconds. The fraction takes any number
  // of digits and has no range.
  number("sql.dt.parse.hour", 0, 23) && tok(SqlDtToken.COLON) && number("sql.dt.parse.minute", 0, 59) &&
  (!at(SqlDtToken.COLON) || tok(SqlDtToken.COLON) && number("sql.dt.parse.second", 0, 59) &&
                            (!at(SqlDtToken.DOT) || tok(SqlDtToken.DOT) && tok(SqlDtToken.NUMBER)))
}

/**
 * The zone is optional. After one space it is required, and an offset or name may also follow the
 * time directly, as in 10:00+02:00.
 */
private fun ParseContext.timeWithZone(): Boolean = time() && when (builder.tokenType) {
  SqlDtToken.SIGNIFICANT_WHITE_SPACE -> singleSpace() && zone()
  SqlDtToken.PLUS, SqlDtToken.MINUS, SqlDtToken.TIME_ZONE_NAME -> zone()
  else -> true
}

/**
 * Offset hours run from 0 to 18, and the :mm part is optional. A region id must be in the JDK's
 * zone set. A zone name is accepted as the lexer classified it.
 */
private fun ParseContext.zone(): Boolean = elem(SqlDtCompositeElementType.TIME_ZONE, message("sql.dt.parse.time.zone")) {
  it.tok(SqlDtToken.TIME_ZONE_NAME) ||
  it.tok(SqlDtToken.TIME_ZONE_ID) { id -> message("sql.dt.parse.unknown.time.zone", id).takeIf { id !in ZoneId.getAvailableZoneIds() } } ||
  (it.tok(SqlDtToken.PLUS) || it.tok(SqlDtToken.MINUS)) && it.number("sql.dt.parse.hour", 0, 18) &&
  (!it.at(SqlDtToken.COLON) || it.tok(SqlDtToken.COLON) && it.number("sql.dt.parse.minute", 0, 59))
}
