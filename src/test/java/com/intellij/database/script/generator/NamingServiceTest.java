/*
 * Checks how a naming service writes identifiers into script text. It covers when a name stays
 * plain, when it gets quotes, which quote character is picked and how the closing one is escaped,
 * and how an already quoted name is recognized. The generic service comes from the unknown
 * dialect; other cases switch to specific dialects to show their folding and quote rules.
 */
package com.intellij.database.script.generator;

import com.intellij.database.Dbms;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NamingServiceTest {
  private static final NamingService GENERIC = NamingServices.getNamingService(Dbms.UNKNOWN);

  @Test
  void namesThatReadBackAsWrittenStayPlain() {
    // Letters, digits, underscore and dollar pass unquoted. A space, a leading digit or an
    // embedded double quote force quoting, and the inner quote is doubled.
    assertEquals("Order_1$", GENERIC.catToScript("Order_1$", null));
    assertEquals("\"a b\"", GENERIC.catToScript("a b", null));
    assertEquals("\"1a\"", GENERIC.catToScript("1a", null));
    assertEquals("\"a\"\"b\"", GENERIC.catToScript("a\"b", null));
    // With both boolean arguments true, even the plain name x is quoted; compare the false, false
    // call below, which leaves a lower-case Oracle name bare.
    assertEquals("\"x\"", GENERIC.catToScript("x", null, true, null, true));
  }

  @Test
  void namesTheDbmsWouldFoldAreQuoted() {
    NamingService oracle = NamingServices.getNamingService(Dbms.ORACLE);
    // Oracle folds unquoted names to upper case, so ABC stays plain while abc needs quotes to keep
    // its case; Postgres folds to lower, so Abc is quoted.
    assertEquals("ABC", oracle.catToScript("ABC", null));
    assertEquals("\"abc\"", oracle.catToScript("abc", null));
    assertEquals("abc", oracle.catToScript("abc", null, false, null, false));
    assertEquals("\"Abc\"", NamingServices.getNamingService(Dbms.POSTGRES).catToScript("Abc", null));
  }

  @Test
  void enquoteTakesTheFirstAcceptedQuoteAndEscapesItsCloser() {
    NamingService mssql = NamingServices.getNamingService(Dbms.MSSQL);
    // Bracket quoting doubles a closing bracket inside the name, so a]b becomes [a]]b]. Given
    // allowed quotes, the first one the dialect accepts is used: backtick is skipped for the
    // double quote. A lone single quote is not accepted, so brackets are used.
    assertEquals("[a]]b]", mssql.enquote("a]b", null));
    assertEquals("\"a\"", mssql.enquote("a", null, "`\""));
    assertEquals("[a]", mssql.enquote("a", null, "'"));
    assertEquals("`a```", NamingServices.getNamingService(Dbms.MYSQL).catToScript("a`", null));
  }

  @Test
  void isQuoted() {
    assertTrue(GENERIC.isQuoted("\"a\""));
    assertTrue(GENERIC.isQuoted("[a]"));
    assertTrue(GENERIC.isQuoted("`a`"));
    // Only matching double-quote, bracket or backtick pairs count. A single-quoted name, a lone
    // opening quote, a one-character string and null do not, and MSSQL does not accept backticks.
    assertFalse(GENERIC.isQuoted("'a'"));
    assertFalse(GENERIC.isQuoted("\"a"));
    assertFalse(GENERIC.isQuoted("\""));
    assertFalse(GENERIC.isQuoted(null));
    assertFalse(NamingServices.getNamingService(Dbms.MSSQL).isQuoted("`a`"));
  }
}
