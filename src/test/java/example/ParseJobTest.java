/*
 * Runs the parse job through Jobs.run and Main.run and checks the printed tree text: exit code 2
 * and a usage message for an unknown job, node names from a sample script, the error count that
 * ends the output, recovery after a broken statement, and parsing bare fragments with --as.
 */
package example;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.*;

class ParseJobTest {
  @Test
  void unknownJobPrintsUsage() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Main.run writes to the stream it is given, so the usage text lands in memory and can be
    // checked.
    assertEquals(2, Main.run(new String[]{"nosuchjob"}, new PrintStream(out, true)));
    assertTrue(out.toString().startsWith("usage:"), out.toString());
  }

  @Test
  void parsesScript() throws Exception {
    String tree = Jobs.run("parse", "example/sql/queries.sql");
    assertTrue(tree.contains("SQL_MATCH_RECOGNIZE_EXPRESSION"), tree);
    assertTrue(tree.contains("SQL_QUALIFY_CLAUSE"), tree);
    assertTrue(tree.endsWith("0 error(s)\n"), tree);
  }

  @Test
  void reportsErrorAndParsesNextStatement() throws Exception {
    String tree = Jobs.run("parse", Jobs.file("bad.sql", "select from where;\nselect a from t;"));
    assertFalse(tree.contains("0 error(s)"), tree);
    // Offsets count characters of the whole text. "select from where;" and its line feed take 19
    // characters, so the second statement starts at 19. The 15 characters of "select a from t"
    // then end it at 34, which leaves the semicolon outside the node.
    assertTrue(tree.contains("SQL_SELECT_STATEMENT (19,34)"), tree);
  }

  @Test
  void parsesFragmentsThroughElementFactory() throws Exception {
    // Each range spans the whole fragment: "a + b * 2" has 9 characters and "varchar(10)" has 11.
    assertTrue(Jobs.run("parse", "--as", "expression", "a + b * 2").startsWith("SQL_BINARY_EXPRESSION (0,9)"));
    assertTrue(Jobs.run("parse", "--as", "type", "varchar(10)").startsWith("SQL_TYPE_ELEMENT (0,11)"));
  }
}
