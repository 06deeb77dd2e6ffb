/*
 * Checks that text changes apply by offset whatever order they are given in, and how a file's
 * keyword case is judged.
 */
package com.intellij.sql.formatter;

import com.intellij.openapi.util.TextRange;
import com.intellij.sql.TestSql;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PreFormatRulesTest {
  @Test
  void changesApplyInOffsetOrder() {
    // Offsets refer to the original text: deleting b at 1..2, inserting < at 0 and X at 4 gives
    // <acdXef; the two inserts at offset 2 come out as 1 then 2, and insertAfter places text at
    // the range end.
    assertEquals("<acdXef", Change.apply("abcdef", List.of(Change.insert(4, "X"), Change.delete(new TextRange(1, 2)), Change.insert(0, "<"))));
    assertEquals("ab12cdef", Change.apply("abcdef", List.of(Change.insert(2, "1"), Change.insertBefore(new TextRange(2, 3), "2"))));
    assertEquals("abcX", Change.apply("abc", List.of(Change.insertAfter(new TextRange(1, 3), "X"))));
  }

  @Test
  void overlappingDeletionsMerge() {
    // Ranges 2..5 and 1..4 overlap, so together they remove 1..5, which is bcde, leaving af.
    assertEquals("af", Change.apply("abcdef", List.of(Change.delete(new TextRange(2, 5)), Change.delete(new TextRange(1, 4)))));
  }

  @Test
  void keywordCaseByMajorityTitleCaseNotCounted() {
    // SELECT against from is one upper and one lower, not a majority, so the result is false;
    // title-case Select is not counted, so FROM alone makes the second file upper.
    assertFalse(SqlPreFormatHelper.whetherKeywordsUpper(TestSql.file("SELECT a b from t")));
    assertTrue(SqlPreFormatHelper.whetherKeywordsUpper(TestSql.file("Select a b FROM t")));
  }
}
