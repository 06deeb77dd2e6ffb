/*
 * Runs the format job on ALTER TABLE scripts and compares the exact output for the wrapping,
 * indentation and alignment options.
 */
package example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FormatJobTest {
  private static final String ALTER =
    "ALTER TABLE t ADD COLUMN a int NOT NULL DEFAULT 0, ADD bbbbbb varchar(10) DEFAULT 'x', ADD COLUMN cc numeric(10, 2) NULL DEFAULT 1.5;";

  @Test
  void wrapsIndentsAndAligns() throws Exception {
    // With three instructions, names, types, nullability and defaults each line up in columns;
    // bbbbbb has no nullability, so its default follows its type directly.
    assertEquals("""
                   ALTER TABLE t
                       ADD COLUMN a  int            NOT NULL DEFAULT 0,
                       ADD bbbbbb    varchar(10) DEFAULT 'x',
                       ADD COLUMN cc numeric(10, 2) NULL     DEFAULT 1.5;""",
                 Jobs.run("format", "--wrap", "always", "--indent", "--align-types", "--align-nullability", "--align-defaults",
                          Jobs.file("a.sql", ALTER)));
  }

  @Test
  void singleInstructionIsNotAligned() throws Exception {
    // A single instruction has nothing to line up with, so only wrapping and indentation apply.
    assertEquals("ALTER TABLE t\n    ADD COLUMN a int NOT NULL;",
                 Jobs.run("format", "--wrap", "always", "--indent", "--align-types", Jobs.file("a.sql", "ALTER TABLE t ADD COLUMN a int NOT NULL;")));
  }

  @Test
  void neverWrapJoinsInstructions() throws Exception {
    // The never setting joins instructions that were already on separate lines back onto one line.
    assertEquals("ALTER TABLE t ADD a int, ADD b int;", Jobs.run("format", "--wrap", "never", Jobs.file("a.sql", "ALTER TABLE t\n  ADD a int,\n  ADD b int;")));
  }
}
