/*
 * Builds a small model from DDL once and checks how synonym chains resolve. A chain that ends in a
 * real object yields that object. A cycle or a dangling target yields null, or the synonym itself
 * with the OrSelf variant.
 */
package com.intellij.database.util;

import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.sql.TestSql;
import org.junit.jupiter.api.Test;

import java.util.Objects;

import static org.junit.jupiter.api.Assertions.*;

class DasUtilTest {
  /**
   * s2 points to s1, which points to a, a two-step chain; l1 and l2 point to each other; gone
   * points to an object that is never created.
   */
  private static final BasicModModel MODEL = TestSql.model("""
    create table a (x int);
    create synonym s1 for a;
    create synonym s2 for s1;
    create synonym l1 for l2;
    create synonym l2 for l1;
    create synonym gone for nothing;
    """);

  private static DasSynonym synonym(String name) {
    return (DasSynonym)Objects.requireNonNull(TestSql.find(MODEL, name));
  }

  @Test
  void synonymChainEndsAtItsObject() {
    Object a = Objects.requireNonNull(TestSql.find(MODEL, "a"));
    assertSame(a, DasUtil.resolveFinalTarget(synonym("s2")));
    // When the chain resolves, here in one step, the OrSelf variant returns the target rather than
    // the synonym.
    assertSame(a, DasUtil.resolveFinalTargetOrSelf(synonym("s1")));
  }

  @Test
  void loopOrMissingLinkGivesNullOrSelf() {
    assertNull(DasUtil.resolveFinalTarget(synonym("l1")));
    assertNull(DasUtil.resolveFinalTarget(synonym("gone")));
    assertSame(synonym("l2"), DasUtil.resolveFinalTargetOrSelf(synonym("l2")));
  }
}
