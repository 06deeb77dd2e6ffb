package com.intellij.sql.psi.impl.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.SqlBundle;
import com.intellij.sql.psi.SqlIdentifierKeywordTokenType;
import com.intellij.sql.psi.SqlKeywordTokenType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_IDENTIFIER;
import static com.intellij.sql.psi.impl.lexer.SqlLexerTokens.*;

/** Token-level helpers of the recursive-descent parser. */
abstract class SqlParserBase {
  /** Keywords that end a clause or list, so they never stand for a name unless quoted. */
  static final Set<String> HARD_KEYWORDS = words(
    "select from where group order having union intersect except join inner left right full cross natural on " +
    "using as and or not when then else end into values set limit offset fetch returning qualify window " +
    "match_recognize is in like between case null with create drop alter insert update delete primary references " +
    "constraint check unique default collate foreign all distinct table");
  /** Besides those, the keywords that may follow a select item or a table, so they are no alias without AS. */
  static final Set<String> ALIAS_STOP = words("for after pattern subset define measures pivot unpivot tablesample inherits");

  /**
   * Entries are stored upper-cased and split on single spaces, so contains() matches only
   * upper-case spellings.
   */
  private static Set<String> words(String text) {
    return new HashSet<>(Arrays.asList(text.toUpperCase().split(" ")));
  }

  /**
   * Every helper below reads and advances this builder, so it must be set before any of them is
   * called.
   */
  protected PsiBuilder b;

  protected IElementType tt() {
    return b.getTokenType();
  }

  protected boolean at(IElementType type) {
    return b.getTokenType() == type;
  }

  /** The keyword {@code kw}, or a plain name spelled so (words the lexer does not know as keywords, e.g. OPTION). */
  protected boolean atKw(String kw) {
    IElementType t = tt();
    // A keyword token is matched by its keyword text; a plain IDENT is matched by its source text.
    // Both comparisons ignore case.
    return t instanceof SqlKeywordTokenType k ? k.getText().equalsIgnoreCase(kw) : t == IDENT && kw.equalsIgnoreCase(b.getTokenText());
  }

  protected boolean atAnyKw(String... kws) {
    for (String kw : kws) if (atKw(kw)) return true;
    return false;
  }

  protected void advance() {
    b.advanceLexer();
  }

  protected boolean consume(IElementType type) {
    if (!at(type)) return false;
    b.advanceLexer();
    return true;
  }

  /**
   * The words are tried in order and at most one token is consumed. It returns false, without
   * moving, when none matches.
   */
  protected boolean consumeKw(String... kws) {
    for (String kw : kws) {
      if (atKw(kw)) {
        b.advanceLexer();
        return true;
      }
    }
    return false;
  }

  /**
   * On failure it reports the error but does not advance, so the caller chooses how to recover.
   */
  protected boolean expect(IElementType type, String what) {
    if (consume(type)) return true;
    expected(what);
    return false;
  }

  protected boolean expectKw(String kw) {
    if (consumeKw(kw)) return true;
    expected(kw.toUpperCase());
    return false;
  }

  protected void expected(String what) {
    // The token text is null at end of input, which gets the end-of-file form of the message.
    String text = b.getTokenText();
    b.error(text == null ? SqlBundle.message("sql.parse.expected.eof", what) : SqlBundle.message("sql.parse.expected", what, text));
  }

  protected PsiBuilder.Marker mark() {
    return b.mark();
  }

  protected boolean atIdentifier() {
    IElementType t = tt();
    // Plain and quoted names always qualify. A keyword qualifies only when it is not hard, so a
    // hard keyword can serve as a name only in quotes.
    return t == IDENT || t == QUOTED_IDENT || t instanceof SqlKeywordTokenType k && !HARD_KEYWORDS.contains(k.getText());
  }

  /** A name that may stand as an alias without AS. */
  protected boolean atImplicitAlias() {
    // The first two tests short-circuit, so the cast only ever sees keyword tokens accepted by
    // atIdentifier().
    return at(IDENT) || at(QUOTED_IDENT) || atIdentifier() && !ALIAS_STOP.contains(((SqlKeywordTokenType)tt()).getText());
  }

  /** A name as an {@code SQL_IDENTIFIER} node; a keyword taken as a name keeps its keyword in the token type. */
  protected boolean identifier() {
    if (!atIdentifier()) return false;
    PsiBuilder.Marker m = mark();
    // The remap must come before advance(), while the keyword is still the current token.
    if (tt() instanceof SqlKeywordTokenType) b.remapCurrentToken(SqlIdentifierKeywordTokenType.of((SqlKeywordTokenType)tt()));
    advance();
    m.done(SQL_IDENTIFIER);
    return true;
  }

  protected boolean expectIdentifier() {
    if (identifier()) return true;
    expected(SqlBundle.message("sql.parse.name"));
    return false;
  }

  /** A possibly qualified name; the caller completes the returned marker with the reference type. */
  protected PsiBuilder.Marker qualifiedName(@NotNull IElementType qualifierType) {
    // Returns null when no name starts here, so callers must check before completing the marker.
    if (!atIdentifier()) return null;
    PsiBuilder.Marker m = mark();
    identifier();
    // For a.b.c the first pass closes a as a qualifier, the next closes a.b, and the returned
    // marker spans a.b.c.
    while (at(DOT)) {
      m.done(qualifierType);
      m = m.precede();
      advance();
      // A * after the dot (as in t.*) stands in place of a name. A missing name is reported, but
      // the loop still goes on.
      if (!consume(ASTERISK)) expectIdentifier();
    }
    return m;
  }

  protected boolean reference(@NotNull IElementType type, @NotNull IElementType qualifierType) {
    PsiBuilder.Marker m = qualifiedName(qualifierType);
    if (m == null) return false;
    m.done(type);
    return true;
  }

  protected boolean shortReference(@NotNull IElementType type) {
    if (!atIdentifier()) return false;
    PsiBuilder.Marker m = mark();
    identifier();
    m.done(type);
    return true;
  }

  /** Skips to the end of the statement: the next {@code ;} outside parentheses (stray closing ones are skipped too). */
  protected void skipToStatementEnd() {
    // Depth may go negative on stray closing parentheses, and a ; still ends the skip then. For "x
    // ) y ;" the depth is -1 at the ;. The ; itself is not consumed.
    int depth = 0;
    while (!b.eof() && !(at(SEMICOLON) && depth <= 0)) {
      if (at(LEFT_PAREN)) depth++;
      else if (at(RIGHT_PAREN)) depth--;
      advance();
    }
  }

  /** Consumes balanced tokens up to (not including) the closing parenthesis of the current group. */
  protected void skipToClosingParen() {
    // From just after "(" in "(x (y) z)", the inner ")" brings the depth back to 0 and the last
    // ")" returns at depth 0. A ; stops the skip even inside nested parentheses.
    int depth = 0;
    while (!b.eof()) {
      if (at(LEFT_PAREN)) depth++;
      else if (at(RIGHT_PAREN) && depth-- == 0) return;
      else if (at(SEMICOLON)) return;
      advance();
    }
  }
}
