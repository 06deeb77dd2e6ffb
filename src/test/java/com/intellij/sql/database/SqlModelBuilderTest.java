/*
 * Checks two parts of the model builder. One is the pointer wrapper that casts its target when
 * dereferenced. The other is how ALTER TABLE statements later in a script change the modeled
 * table.
 */
package com.intellij.sql.database;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.model.Pointer;
import com.intellij.sql.TestSql;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SqlModelBuilderTest {
  @Test
  void castedPointersAreEqualByTheWrappedPointer() {
    // Equality and hash follow the wrapped pointer's identity: the same lambda gives equal
    // wrappers, a second lambda with the same result does not. Dereference yields null when the
    // target is not of the given class.
    Pointer<String> p = () -> "x";
    SqlModelBuilder.CastedPointer<String> a = new SqlModelBuilder.CastedPointer<>(p, String.class);
    assertEquals(new SqlModelBuilder.CastedPointer<>(p, String.class), a);
    assertEquals(p.hashCode(), a.hashCode());
    assertNotEquals(new SqlModelBuilder.CastedPointer<>((Pointer<String>)() -> "x", String.class), a);
    assertEquals("x", a.dereference());
    assertNull(new SqlModelBuilder.CastedPointer<>(p, Integer.class).dereference());
  }

  @Test
  void alterAppliesToTheTableUnderItsCurrentNameOnly() {
    // The rename turns a into b, so the later alter on a has no target and never is not added; the
    // alters on b add w, drop y, and clear z's not-null and default.
    BasicModModel model = TestSql.model("""
      create table a (x int, y int, z int not null default 1);
      alter table a rename to b;
      alter table a add column never int;
      alter table b add column w int, drop column y, alter column z drop not null;
      alter table b alter column z drop default;
      alter table b alter column x set default 5;
      """);
    assertNull(TestSql.find(model, "a"));
    BasicModElement b = TestSql.find(model, "b");
    // x and z keep their places and the added w is appended at the end.
    assertEquals(List.of("x", "z", "w"), b.getDasChildren(ObjectKind.COLUMN).map(BasicModElement::getName).toList());
    BasicTableOrViewColumn z = (BasicTableOrViewColumn)TestSql.find(model, "z");
    assertFalse(z.isNotNull());
    assertNull(z.getDefault());
    assertEquals("5", ((BasicTableOrViewColumn)TestSql.find(model, "x")).getDefault());
  }
}
