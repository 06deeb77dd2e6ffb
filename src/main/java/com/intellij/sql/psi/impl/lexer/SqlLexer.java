/*
 * A lexer that reads one token per advance, starting where the previous token ended. It picks the
 * token kind from the first one or two characters and extends the token with the small scanners
 * below. getState always reports 0. Strings, quoted identifiers and block comments with no closing
 * delimiter run to the end of the range. Lookahead goes through at, which gives 0 past the end, so
 * most checks need no bounds test of their own.
 */
package com.intellij.sql.psi.impl.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.sql.psi.impl.lexer.SqlLexerTokens.*;

/** Hand-written SQL lexer: identifiers, quoted identifiers, keywords, numbers, strings, operators, comments, parameters. */
public class SqlLexer extends LexerBase {
  private CharSequence myBuffer = "";
  /**
   * myEnd is the exclusive scan limit; myStart and myTokenEnd bound the current token.
   */
  private int myEnd;
  private int myStart;
  private int myTokenEnd;
  private IElementType myType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    // Setting the previous token end to startOffset makes advance begin the first token there.
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public @Nullable IElementType getTokenType() {
    return myType;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }

  @Override
  public void advance() {
    myStart = myTokenEnd;
    if (myStart >= myEnd) {
      // A null type marks the end of the input.
      myType = null;
      return;
    }
    int i = myStart;
    char c = myBuffer.charAt(i);
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      set(TokenType.WHITE_SPACE, i);
    }
    else if (c == '-' && at(i + 1) == '-') {
      while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
      set(LINE_COMMENT, i);
    }
    else if (c == '/' && at(i + 1) == '*') {
      int close = indexOf("*/", i + 2);
      set(BLOCK_COMMENT, close < 0 ? myEnd : close + 2);
    }
    else if (Character.isLetter(c) || c == '_') {
      i = word(i);
      // A one-letter prefix directly followed by a quote, as in N'x' or X'ff', makes a single
      // string token that includes the prefix.
      if (i == myStart + 1 && at(i) == '\'' && "nNeExXbBuU".indexOf(c) >= 0) {
        set(STRING, quoted(i, '\''));
        return;
      }
      String text = myBuffer.subSequence(myStart, i).toString();
      IElementType keyword = SqlLexerTokens.findKeyword(text);
      set(keyword != null ? keyword : IDENT, i);
    }
    else if (c == '"' || c == '`') {
      set(QUOTED_IDENT, quoted(i, c));
    }
    else if (c == '\'') {
      set(STRING, quoted(i, c));
    }
    else if (Character.isDigit(c) || c == '.' && Character.isDigit(at(i + 1))) {
      // A leading dot counts only when a digit follows, so .5 is a number and a lone dot goes to
      // operator.
      number(i);
    }
    else if (c == '?') {
      set(PARAMETER, i + 1);
    }
    else if (c == ':' && at(i + 1) == ':') {
      set(DOUBLE_COLON, i + 2);
    }
    else if (c == ':' && at(i + 1) == '=') {
      set(ASSIGN, i + 2);
    }
    else if (c == '$' && dollarTagEnd(i) > 0) {
      // Dollar quoting: the whole opening tag, such as $fn$ or $$, must appear again to close the
      // string.
      int tagEnd = dollarTagEnd(i);
      // The closing offset plus the tag length gives the end just past the closing tag; with no
      // close, the string runs to the end.
      int close = indexOf(myBuffer.subSequence(i, tagEnd).toString(), tagEnd);
      set(STRING, close < 0 ? myEnd : close + tagEnd - i);
    }
    else if (c == '$' && Character.isDigit(at(i + 1))) {
      set(PARAMETER, word(i + 1));
    }
    else if (c == ':' && (Character.isLetter(at(i + 1)) || at(i + 1) == '_')) {
      set(PARAMETER, word(i + 1));
    }
    else {
      // Everything else is a one- or two-character operator.
      operator(i, c);
    }
  }

  private void operator(int i, char c) {
    char n = at(i + 1);
    switch (c) {
      case '(' -> set(LEFT_PAREN, i + 1);
      case ')' -> set(RIGHT_PAREN, i + 1);
      case '[' -> set(LEFT_BRACKET, i + 1);
      case ']' -> set(RIGHT_BRACKET, i + 1);
      case ',' -> set(COMMA, i + 1);
      case ';' -> set(SEMICOLON, i + 1);
      case '.' -> set(DOT, i + 1);
      case '*' -> set(ASTERISK, i + 1);
      case '+' -> set(PLUS, i + 1);
      case '-' -> set(MINUS, i + 1);
      case '/' -> set(DIV, i + 1);
      case '%' -> set(PERCENT, i + 1);
      case ':' -> set(COLON, i + 1);
      // Two-character operators are found with one character of lookahead in n.
      case '=' -> set(n == '>' ? ARROW : EQ, n == '>' ? i + 2 : i + 1);
      case '|' -> set(n == '|' ? CONCAT : BAR, n == '|' ? i + 2 : i + 1);
      case '{' -> set(LEFT_BRACE, i + 1);
      case '}' -> set(RIGHT_BRACE, i + 1);
      // A lone ! is a bad character.
      case '!' -> set(n == '=' ? NE : BAD_CHARACTER, n == '=' ? i + 2 : i + 1);
      case '<' -> {
        if (n == '=') set(LE, i + 2);
        else if (n == '>') set(NE, i + 2);
        else set(LT, i + 1);
      }
      case '>' -> set(n == '=' ? GE : GT, n == '=' ? i + 2 : i + 1);
      default -> set(BAD_CHARACTER, i + 1);
    }
  }

  private void number(int i) {
    boolean isFloat = false;
    while (i < myEnd && Character.isDigit(myBuffer.charAt(i))) i++;
    // Example: 12.5 is a float and so is 12. before a space, but 12.x stops at 12 and 1..2 stops
    // at 1, leaving the dot for the next token.
    if (at(i) == '.' && Character.isDigit(at(i + 1)) || at(i) == '.' && !Character.isLetter(at(i + 1)) && at(i + 1) != '.') {
      isFloat = true;
      i++;
      while (i < myEnd && Character.isDigit(myBuffer.charAt(i))) i++;
    }
    // An exponent needs a digit, or a sign and then a digit, after the e; otherwise the e is left
    // to start the next token.
    if ((at(i) == 'e' || at(i) == 'E') &&
        (Character.isDigit(at(i + 1)) || (at(i + 1) == '+' || at(i + 1) == '-') && Character.isDigit(at(i + 2)))) {
      isFloat = true;
      // Skips the e and the sign or first digit; the loop then takes the remaining digits.
      i += 2;
      while (i < myEnd && Character.isDigit(myBuffer.charAt(i))) i++;
    }
    set(isFloat ? FLOAT : INTEGER, i);
  }

  private int word(int i) {
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      // $ and # may appear inside a word but cannot start one.
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') break;
      i++;
    }
    return i;
  }

  /** Ends after the closing quote; a doubled quote inside is part of the text. */
  private int quoted(int i, char quote) {
    i++;
    while (i < myEnd) {
      if (myBuffer.charAt(i) == quote) {
        // A doubled quote, as in 'it''s', is skipped and the scan goes on.
        if (at(i + 1) != quote) return i + 1;
        i++;
      }
      i++;
    }
    // An unterminated quote runs to the end of the range.
    return myEnd;
  }

  /** The end of a {@code $tag$} opening a dollar-quoted string, or -1. */
  private int dollarTagEnd(int i) {
    int j = i + 1;
    while (j < myEnd && (Character.isLetter(myBuffer.charAt(j)) || myBuffer.charAt(j) == '_')) j++;
    // Example: $$ gives i + 2, an empty tag, while $1 gives -1 because the digit stops the tag
    // scan, so it becomes a parameter.
    return at(j) == '$' ? j + 1 : -1;
  }

  private int indexOf(String s, int from) {
    // The search is bounded by myEnd, not by the buffer length.
    for (int i = from; i + s.length() <= myEnd; i++) {
      if (myBuffer.subSequence(i, i + s.length()).toString().equals(s)) return i;
    }
    return -1;
  }

  private char at(int i) {
    // Gives 0 past myEnd, which no branch treats as a letter, digit, whitespace or quote.
    return i < myEnd ? myBuffer.charAt(i) : 0;
  }

  private void set(IElementType type, int end) {
    myType = type;
    myTokenEnd = end;
  }
}
