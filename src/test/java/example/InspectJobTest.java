/*
 * Runs the inspection job and checks its reports and the text after the offered fixes are applied.
 * The keyword to and the underscore-led _x get quoted; of is already quoted and name is left as
 * is.
 */
package example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InspectJobTest {
  @Test
  void quotesKeywordsAndNamesNotStartingWithALetter() throws Exception {
    assertEquals("""
                   16: Identifier 'to' should be quoted [GENERIC_ERROR_OR_WARNING] fix: Quote identifier
                   44: Identifier should start with a letter [GENERIC_ERROR] fix: Quote identifier
                   after fixes:
                   create table t ("to" int, "of" int, name int, "_x" int);""",
                 Jobs.run("inspect", Jobs.file("i.sql", "create table t (to int, \"of\" int, name int, _x int);")).strip());
  }
}
