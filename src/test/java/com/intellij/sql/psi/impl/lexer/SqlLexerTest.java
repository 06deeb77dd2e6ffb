/*
 * Runs the lexer over short inputs and compares each token except whitespace, written as its type
 * name followed by its text. The inputs cover quoted text, unterminated quotes and comments, colon
 * and parameter forms, and numbers.
 */
package com.intellij.sql.psi.impl.lexer;

import com.intellij.psi.TokenType;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SqlLexerTest {
  /**
   * Tokens are read until the type turns null, which marks the end of input; whitespace is dropped
   * so the expected lists hold only meaningful tokens.
   */
  private static List<String> tokens(String text) {
    SqlLexer lexer = new SqlLexer();
    lexer.start(text);
    List<String> out = new ArrayList<>();
    for (; lexer.getTokenType() != null; lexer.advance()) {
      if (lexer.getTokenType() != TokenType.WHITE_SPACE) out.add(lexer.getTokenType() + " " + text.substring(lexer.getTokenStart(), lexer.getTokenEnd()));
    }
    return out;
  }

  @Test
  void doubledQuotesStayInsideQuotedText() {
    // A doubled quote stays inside its token, and N'x' is a single string token prefix included.
    // Dollar-quoted text ends only at the matching $q$ tag, so the single quote inside it ends
    // nothing. A bare nx is an ordinary identifier.
    assertEquals(List.of("SQL_IDENT_DELIMITED \"a\"\"b\"", "SQL_STRING_TOKEN 'it''s'", "SQL_IDENT_DELIMITED `c`",
                         "SQL_STRING_TOKEN N'x'", "SQL_STRING_TOKEN $q$ a'b $q$", "SQL_IDENT nx"),
                 tokens("\"a\"\"b\" 'it''s' `c` N'x' $q$ a'b $q$ nx"));
  }

  @Test
  void unterminatedQuotesAndCommentsRunToTheEnd() {
    assertEquals(List.of("SQL_IDENT a", "SQL_STRING_TOKEN 'b c"), tokens("a 'b c"));
    assertEquals(List.of("SQL_IDENT_DELIMITED \"b c"), tokens("\"b c"));
    assertEquals(List.of("SQL_IDENT a", "SQL_BLOCK_COMMENT /* b"), tokens("a /* b"));
    assertEquals(List.of("SQL_LINE_COMMENT -- x", "SQL_IDENT b", "SQL_BLOCK_COMMENT /* /* */", "SQL_IDENT c"),
                 tokens("-- x\nb /* /* */ c"));
  }

  @Test
  void colonsAndParameters() {
    // Two colons form one token, and a colon plus a name, a dollar plus a digit and a lone
    // question mark are parameters; := is assignment and a lone colon stays a colon.
    assertEquals(List.of("SQL_IDENT a", "SQL_DOUBLE_COLON ::", "SQL_IDENT t", "SQL_PARAMETER_TOKEN :p", "SQL_PARAMETER_TOKEN $1",
                         "SQL_PARAMETER_TOKEN ?", "SQL_IDENT x", "SQL_ASSIGN :=", "SQL_COLON :"),
                 tokens("a::t :p $1 ? x := :"));
  }

  @Test
  void numbers() {
    // 1..2 splits into integer 1, a dot and float .2; an exponent with no digits leaves 3e as
    // integer 3 followed by identifier e.
    assertEquals(List.of("SQL_INTEGER_TOKEN 1", "SQL_FLOAT_TOKEN 1.5", "SQL_FLOAT_TOKEN .5", "SQL_FLOAT_TOKEN 2e-3",
                         "SQL_INTEGER_TOKEN 1", "SQL_DOT .", "SQL_FLOAT_TOKEN .2", "SQL_INTEGER_TOKEN 3", "SQL_IDENT e"),
                 tokens("1 1.5 .5 2e-3 1..2 3e"));
  }
}
