/*
 * Runs the resolve job with a schema file passed as --ddl and checks "reference -> target" lines
 * in its output. Targets can be model columns from that DDL, or declarations made inside the
 * script itself: CTEs, aliases, and tables created in it, including one in a schema created in it.
 * It also checks MATCH_RECOGNIZE pattern symbols and "unresolved" for a name found nowhere.
 */
package example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResolveJobTest {
  @Test
  void resolvesScriptDeclarationsAndDataSourceObjects() throws Exception {
    String out = Jobs.run("resolve", "--ddl", "example/sql/schema.sql", Jobs.file("q.sql", """
      with recent as (select id from orders)
      select c.name as who, r.id, nope from customers c join recent r on r.id = c.id order by who, 2;
      select total from orders qualify total > 1;
      create table local_t (k int);
      select k from local_t;
      create schema s; create table s.t (a int); select a from s.t;
      create sequence sq; select sq.nextval;
      """));
    assertTrue(out.contains("c.name -> column name in model public.customers.name"), out);
    // The leading space keeps this from matching a longer reference that merely ends in "c".
    assertTrue(out.contains(" c -> alias c at q.sql:"), out);
    assertTrue(out.contains("recent -> table recent at q.sql:"), out);
    assertTrue(out.contains("who -> alias who at q.sql:"), out);
    // "nope" is a column of no table in the query or the model.
    assertTrue(out.contains("nope -> unresolved"), out);
    // Splitting on the line and counting the pieces minus one gives the number of times it
    // appears. Both uses of total in the qualify query, in the select list and in the condition,
    // reach the model column.
    assertEquals(2, out.split(" total -> column total in model public.orders.total\n", -1).length - 1, out);
    assertTrue(out.contains(" k -> column k at q.sql:"), out);
    // Both occurrences of s.t, after create table and after from, resolve to the table created in
    // the script.
    assertEquals(2, out.split(" s.t -> table t at q.sql:", -1).length - 1, out);
    assertTrue(out.contains(" a -> column a at q.sql:"), out);
    // The line ends right after the column name, with no model path or script position.
    assertTrue(out.contains(" sq.nextval -> column nextval\n"), out);
  }

  @Test
  void resolvesMatchRecognizePatternSymbols() throws Exception {
    String out = Jobs.run("resolve", "--ddl", "example/sql/schema.sql", "example/sql/queries.sql");
    assertTrue(out.contains("b.total -> column total in model public.orders.total"), out);
    // Inside the MATCH_RECOGNIZE query, b resolves to its pattern symbol, while b.total still
    // reaches the model column.
    assertTrue(out.contains(" b -> pattern symbol b at queries.sql:570"), out);
  }
}
