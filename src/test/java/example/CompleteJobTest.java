/*
 * Runs the example's completion job and checks the items it prints or, when an item is named, the
 * text after accepting it. The caret is marked with a bar in the test text. The bar is removed
 * before the file is written, and its index becomes the offset argument. Each expected item line
 * begins with the item name followed by bar-separated details.
 */
package example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CompleteJobTest {
  private static String complete(String text) throws Exception {
    // Uses the shared schema script as the DDL.
    return complete("example/sql/schema.sql", text, null);
  }

  /** The items at the caret ({@code |}), or the text after accepting {@code item} when it is not null. */
  private static String complete(String ddl, String text, String item) throws Exception {
    // indexOf runs on the text that still holds the bar, which equals the offset in the stripped
    // text because only the bar is removed; with no bar the offset would be -1.
    String file = Jobs.file("c.sql", text.replace("|", "")), offset = String.valueOf(text.indexOf('|'));
    return item == null ? Jobs.run("complete", "--ddl", ddl, file, offset) : Jobs.run("complete", "--ddl", ddl, file, offset, item);
  }

  @Test
  void offersTablesAndCtesAfterFrom() throws Exception {
    String out = complete("with recent as (select id from orders)\nselect * from |\n");
    // The CTE from the edited file comes first, tagged with the file name, ahead of tables from
    // the DDL.
    assertTrue(out.startsWith("recent | c.sql"), out);
    assertTrue(out.contains("\ncustomers | ddl |  (public) |"), out);
  }

  @Test
  void offersColumnsWithTypes() throws Exception {
    assertTrue(complete("select o.| from orders o").startsWith("customer_id | INTEGER |  (public.orders) |"));
    String out = complete("select | from orders");
    assertTrue(out.contains("\ntotal | NUMERIC |  (public.orders) |"), out);
    // Besides columns, functions such as count are offered with their signature.
    assertTrue(out.contains("\ncount | bigint | (value any) | 1.0"), out);
  }

  @Test
  void acceptingAnItemRunsItsInsertHandler() throws Exception {
    String ddl = Jobs.file("ddl.sql", "create table \"Mixed Case\" (\"Order Id\" int, plain int);");
    assertEquals("select \"Order Id\" from \"Mixed Case\";", complete(ddl, "select | from \"Mixed Case\";", "Order Id"));
    // Offset 14 is the caret right after the from keyword and its space; a column is not offered
    // there, and the job prints that instead of failing.
    assertEquals("Order Id is not offered at 14\n", complete(ddl, "select * from |", "Order Id"));
  }

  @Test
  void offersValuesOfComparedColumnAndAllColumns() throws Exception {
    String ddl = Jobs.file("ddl.sql", "create table t (flag boolean, \"Full Name\" varchar(10));");
    // After a comparison with a boolean column, false and true lead the list; inside an insert
    // column list one item fills in every column, quoting those that need it.
    assertTrue(complete(ddl, "select * from t where flag = |;", null).startsWith("false |  |  | 250.0\ntrue |"));
    assertEquals("insert into t (flag, \"Full Name\")", complete(ddl, "insert into t (|", "flag, \"Full Name\""));
  }

  @Test
  void refusedRightAfterNumber() throws Exception {
    // Right after a number literal the job refuses instead of listing items.
    assertEquals("completion is not allowed here\n", complete("select 1| from orders"));
  }
}
