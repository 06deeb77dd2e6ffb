package com.intellij.sql.psi.impl.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.SqlBundle;
import com.intellij.sql.psi.SqlIdentifierKeywordTokenType;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.impl.lexer.SqlLexerTokens;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_IDENTIFIER;
import static com.intellij.sql.psi.impl.lexer.SqlLexerTokens.*;

/** Token-level helpers of the recursive-descent parser. */
abstract class SqlParserBase {
  /** Keywords that end a clause or list, so they never stand for a name unless quoted. */
  static final Set<IElementType> HARD_KEYWORDS = new HashSet<>();

  static {
    for (String s : ("select from where group order having union intersect except join inner left right full cross natural on " +
                     "using as and or not select when then else end into values set limit offset fetch returning qualify window " +
                     "match_recognize is in like between case null with create drop alter insert update delete primary references " +
                     "constraint check unique default collate foreign all distinct table").split(" ")) {
      HARD_KEYWORDS.add(keyword(s));
    }
  }

  protected PsiBuilder b;

  protected IElementType tt() {
    return b.getTokenType();
  }

  protected boolean at(IElementType type) {
    return b.getTokenType() == type;
  }

  protected boolean atKw(String kw) {
    return b.getTokenType() == keyword(kw);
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

  protected boolean consumeKw(String... kws) {
    for (String kw : kws) {
      if (atKw(kw)) {
        b.advanceLexer();
        return true;
      }
    }
    return false;
  }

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
    String text = b.getTokenText();
    b.error(text == null ? SqlBundle.message("sql.parse.expected.eof", what) : SqlBundle.message("sql.parse.expected", what, text));
  }

  protected PsiBuilder.Marker mark() {
    return b.mark();
  }

  protected boolean atIdentifier() {
    IElementType t = tt();
    return t == IDENT || t == QUOTED_IDENT || t instanceof SqlKeywordTokenType && !HARD_KEYWORDS.contains(t);
  }

  /** A name as an {@code SQL_IDENTIFIER} node; a keyword taken as a name keeps its keyword in the token type. */
  protected boolean identifier() {
    if (!atIdentifier()) return false;
    PsiBuilder.Marker m = mark();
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
    if (!atIdentifier()) return null;
    PsiBuilder.Marker m = mark();
    identifier();
    while (at(DOT)) {
      m.done(qualifierType);
      m = m.precede();
      advance();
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

  /** Skips to the end of the statement: the next {@code ;} at this nesting level, or the closing parenthesis. */
  protected void skipToStatementEnd() {
    int depth = 0;
    while (!b.eof()) {
      if (at(LEFT_PAREN)) depth++;
      else if (at(RIGHT_PAREN) && --depth < 0) return;
      else if (at(SEMICOLON) && depth <= 0) return;
      advance();
    }
  }

  /** Consumes balanced tokens up to (not including) the closing parenthesis of the current group. */
  protected void skipToClosingParen() {
    int depth = 0;
    while (!b.eof()) {
      if (at(LEFT_PAREN)) depth++;
      else if (at(RIGHT_PAREN) && depth-- == 0) return;
      else if (at(SEMICOLON)) return;
      advance();
    }
  }

  protected static IElementType kw(String text) {
    return SqlLexerTokens.keyword(text);
  }
}
