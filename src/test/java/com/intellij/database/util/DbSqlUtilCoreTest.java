/*
 * Checks name comparison under a dialect's casing rule, where each name carries its own quoted
 * flag.
 */
package com.intellij.database.util;

import org.junit.jupiter.api.Test;

import static com.intellij.database.util.DbSqlUtilCore.namesEqual;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DbSqlUtilCoreTest {
  @Test
  void plainNamesFoldQuotedOnesDoNot() {
    // An unquoted name is folded to the casing first, so abc equals ABC under UPPER; two quoted
    // names, or a folded name that still differs, stay unequal.
    assertTrue(namesEqual("abc", false, "ABC", true, Casing.UPPER));
    assertFalse(namesEqual("abc", true, "ABC", true, Casing.UPPER));
    assertTrue(namesEqual("ABC", false, "abc", true, Casing.LOWER));
    assertFalse(namesEqual("ABC", true, "abc", false, Casing.LOWER));
  }

  @Test
  void mixedSideComparesIgnoringCaseExactDoesNot() {
    // Under MIXED, one unquoted side allows a case-insensitive match; EXACT never ignores case,
    // even for unquoted names.
    assertTrue(namesEqual("Abc", false, "aBC", true, Casing.MIXED));
    assertFalse(namesEqual("Abc", true, "aBC", true, Casing.MIXED));
    assertFalse(namesEqual("a", false, "A", false, Casing.EXACT));
  }
}
