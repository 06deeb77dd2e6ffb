/*
 * Runs the date-time job on literal strings and checks its output. Valid literals give highlighted
 * parts and no error lines. Bad spacing, a truncated date and trailing text each give their own
 * message.
 */
package example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DateTimeJobTest {
  @Test
  void highlightsAndParsesLiterals() throws Exception {
    String out = Jobs.run("datetime", Jobs.file("d.sql", "select DATE '2024-01-31', TIMESTAMP '2024-01-31 10:20:30 Europe/Berlin'"));
    assertTrue(out.contains("NUMBER '2024' SQL_NUMBER"), out);
    assertTrue(out.contains("SQL_IDENT"), out);
    assertFalse(out.contains("errors:\n    "), out);
  }

  @Test
  void reportsMistakes() throws Exception {
    // Two spaces before the time, a date missing its day and a date followed by extra text are
    // three separate mistakes.
    String out = Jobs.run("datetime", Jobs.file("d.sql", "select TIMESTAMP '2024-01-31  10:20:30', DATE '2024-01', DATE '2024-01-31 x'"));
    assertTrue(out.contains("multiple spaces are not allowed"), out);
    assertTrue(out.contains("Unexpected end of string"), out);
    assertTrue(out.contains("Unexpected characters"), out);
  }
}
