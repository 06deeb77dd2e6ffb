/*
 * Runs the preformat job on small queries and compares the whole rewritten text. It covers adding
 * and removing "as" before aliases, and moving commas to the start or end of lines when line
 * comments sit beside them.
 */
package example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PreformatJobTest {
  private static final String QUERY = "select a b, count(*) cnt from t";

  @Test
  void addsAsInTheQueryKeywordCase() throws Exception {
    // Without --case, the added keyword copies the query's own case: lower here, upper in the next
    // check. With --case upper it is always "AS", while the rest of the query stays lower.
    assertEquals("select a as b, count(*) as cnt from t", Jobs.run("preformat", "--as", "add", Jobs.file("q.sql", QUERY)));
    assertEquals("SELECT A AS B FROM T", Jobs.run("preformat", "--as", "add", Jobs.file("q.sql", "SELECT A B FROM T")));
    assertEquals("select a AS b, count(*) AS cnt from t",
                 Jobs.run("preformat", "--as", "add", "--case", "upper", Jobs.file("q.sql", QUERY)));
  }

  @Test
  void removesAs() throws Exception {
    // Only the keyword is dropped, so the spaces on both sides stay and "c" and "d" end up two
    // spaces apart.
    assertEquals("select c  d from t", Jobs.run("preformat", "--as", "remove", Jobs.file("q.sql", "select c as d from t")));
  }

  @Test
  void movesCommasAcrossLineComments() throws Exception {
    String first = Jobs.run("preformat", "--comma", "first", Jobs.file("q.sql", "select e, -- one\n  f, -- two\n  g\nfrom t"));
    // Each comma moves past the trailing comment onto a line of its own rather than into the
    // comment.
    assertEquals("select e -- one\n,\n  f -- two\n,\n  g\nfrom t", first);
    // Going the other way, the comma moves back before the comment on the earlier line.
    assertEquals("select a , -- one\n  b from t", Jobs.run("preformat", "--comma", "last", Jobs.file("q.sql", "select a -- one\n , b from t")));
  }

  @Test
  void leavesQueryWithNothingToChange() throws Exception {
    // Aliases that already have "as" give the same text back.
    assertEquals("select a as b from t", Jobs.run("preformat", "--as", "add", Jobs.file("q.sql", "select a as b from t")));
  }
}
