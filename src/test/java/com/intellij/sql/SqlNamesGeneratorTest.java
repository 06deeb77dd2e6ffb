/*
 * Checks alias suggestions built from a table name: the initials of its words, plus a numeric
 * suffix when the alias would clash in its context.
 */
package com.intellij.sql;

import com.intellij.psi.PsiElement;
import org.junit.jupiter.api.Test;

import static com.intellij.sql.SqlNamesGenerator.suggestAliasName;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SqlNamesGeneratorTest {
  /**
   * Takes the leaf element at the last occurrence of word, so the context is that reference inside
   * the parsed statement.
   */
  private static PsiElement at(String text, String word) {
    return TestSql.file(text).findElementAt(text.lastIndexOf(word));
  }

  @Test
  void initialsOfWords() {
    // Words split on underscores and on case changes. ORDERS2x yields just o, and a name with no
    // letters, or no name at all, falls back to t.
    assertEquals("oi", suggestAliasName("order_items", null));
    assertEquals("oi", suggestAliasName("OrderItems", null));
    assertEquals("o", suggestAliasName("ORDERS2x", null));
    assertEquals("t", suggestAliasName("42", null));
    assertEquals("t", suggestAliasName(null, null));
  }

  @Test
  void numberedWhenUsedInTheStatementOrReserved() {
    // oi and oi1 are already aliases in this statement, so oi2 is chosen even though a later
    // statement uses it. The table o does not clash with its own alias o, while on is replaced by
    // on1.
    assertEquals("oi2", suggestAliasName("order_items", at("select * from order_items, b oi, c oi1; select 1 oi2", "order_items")));
    assertEquals("o", suggestAliasName("o", at("select * from o", "o")));
    assertEquals("on1", suggestAliasName("order_number", at("select * from order_number", "order_number")));
  }
}
