package example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CompleteJobTest {
  private static String complete(String text) throws Exception {
    return Jobs.run("complete", "--ddl", "example/sql/schema.sql", Jobs.file("c.sql", text.replace("|", "")), String.valueOf(text.indexOf('|')));
  }

  @Test
  void offersTablesAndCtesAfterFrom() throws Exception {
    String out = complete("with recent as (select id from orders)\nselect * from |\n");
    assertTrue(out.startsWith("recent | c.sql"), out);
    assertTrue(out.contains("\ncustomers | ddl |  (public) |"), out);
  }

  @Test
  void offersColumnsWithTypes() throws Exception {
    assertTrue(complete("select o.| from orders o").startsWith("customer_id | INTEGER |  (public.orders) |"));
    String out = complete("select | from orders");
    assertTrue(out.contains("\ntotal | NUMERIC |  (public.orders) |"), out);
    assertTrue(out.contains("\ncount | bigint | (value any) | 1.0"), out);
  }

  @Test
  void refusedRightAfterNumber() throws Exception {
    assertEquals("completion is not allowed here\n", complete("select 1| from orders"));
  }
}
